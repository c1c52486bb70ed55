/*
 * Checks feedContentGson. Each content object becomes the class named by its "type" field, and an
 * item with no "content" object is refused with JsonParseException. A FeedDetail written with
 * toJson also reads back unchanged through fromJson.
 */
package com.navercorp.nng.android.sdk.api.entity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.navercorp.nng.android.sdk.api.settings.GsonSingleton;

import org.junit.Test;

import java.util.List;

public class FeedContentDeserializerTest {

    private static List<FeedContent> read(String json) {
        // The anonymous TypeToken subclass keeps the generic type List<FeedContent> at run time,
        // which Gson needs in order to build the elements as FeedContent.
        return GsonSingleton.feedContentGson.fromJson(json, new TypeToken<List<FeedContent>>() {}.getType());
    }

    @Test
    public void eachContentBecomesTheClassItsTypeNames() {
        List<FeedContent> contents = read("["
                + "{\"content\": {\"type\": \"PHOTO\", \"url\": \"https://p/1.png\", \"fileName\": \"1.png\", \"imageType\": \"PNG\","
                + " \"metaData\": {\"width\": 640, \"height\": 360}}},"
                + "{\"content\": {\"type\": \"VIDEO\", \"imageUrl\": \"https://v/1.jpg\"}},"
                + "{\"content\": {\"type\": \"SNIPET\", \"imageUrl\": \"https://s/1.jpg\"}},"
                + "{\"content\": {\"type\": \"TEXT\", \"value\": \"hello\"}}]");
        PhotoContent photo = (PhotoContent) contents.get(0).getContent();
        // The JSON gives the address under "url", yet here it is read back through getImageUrl.
        assertEquals("https://p/1.png", photo.getImageUrl());
        assertEquals(640, photo.getMetaData().getWidth());
        assertEquals("https://v/1.jpg", ((VideoContent) contents.get(1).getContent()).getImageUrl());
        assertEquals("https://s/1.jpg", ((SnipetContent) contents.get(2).getContent()).getImageUrl());
        // A type with no class of its own, such as "TEXT", becomes the base Content class itself,
        // not a subclass, and keeps its type string.
        assertSame(Content.class, contents.get(3).getContent().getClass());
        assertEquals("TEXT", contents.get(3).getContent().getType());
    }

    @Test(expected = JsonParseException.class)
    public void aFeedContentWithoutContentIsRefused() {
        read("[{\"type\": \"PHOTO\"}]");
    }

    @Test
    public void aWrittenFeedReadsBackAsItWasWritten() {
        FeedDetail written = new FeedDetail(java.util.Collections.singletonList(
                new FeedContent(new PhotoContent(new MetaData(3, 2), "a.png", "https://p/a.png", "PNG"))));
        FeedDetail read = GsonSingleton.feedContentGson.fromJson(GsonSingleton.feedContentGson.toJson(written), FeedDetail.class);
        PhotoContent photo = (PhotoContent) read.getContents().get(0).getContent();
        assertEquals("https://p/a.png", photo.getUrl());
        // MetaData is compared with assertEquals, so it must have value equality; width 3 and
        // height 2 must come back unchanged.
        assertEquals(new MetaData(3, 2), photo.getMetaData());
    }
}
