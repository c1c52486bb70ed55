/*
 * Runs the upload service under Robolectric against a lounge that initLounge prepares. Each test
 * writes a device photo to app storage and exposes it through a FileProvider content URI. It puts
 * an UploadRequest into the start intent, delivers that intent by hand, then polls request.state
 * until DONE or CANCEL and checks request.history and the feed's contents. The first test also
 * reads the lounge's board back through the community API, to see that the written feed lists the
 * stored photo's URL. The second keeps an already stored photo beside the device one.
 */
package com.navercorp.nng.android.sdk.upload;

import static com.navercorp.nng.android.sdk.LoungeTestSupport.await;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.initLounge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.error.ApiCallExceptionHandler;
import callbacks.ApiClientHolder;
import callbacks.DefaultCallback;
import config.TimeoutConfig;

import com.navercorp.nng.android.sdk.LoungeTestSupport;
import com.navercorp.nng.android.sdk.api.entity.community.Content;
import com.navercorp.nng.android.sdk.api.entity.community.FeedContainer;
import com.navercorp.nng.android.sdk.api.entity.community.FeedContent;
import com.navercorp.nng.android.sdk.api.entity.community.FeedDetail;
import com.navercorp.nng.android.sdk.api.entity.community.MetaData;
import com.navercorp.nng.android.sdk.api.entity.community.PhotoContent;
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent;
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import upload.UploadRequest;
import upload.UploadState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NNGStepwiseTaskServiceTest {

    @Test
    public void uploadsTheDevicePhotoThenWritesTheFeedWithTheStoredPhoto() throws Exception {
        Activity activity = initLounge("upload-lounge", new LoungeTestSupport.Listener());
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "shot.png");
        // The bytes are copied from one of the project's PNG drawables, so the uploaded file is a
        // real image.
        Files.write(photo.toPath(), Files.readAllBytes(new File("src/main/res/drawable/main_load_light.png").toPath()));
        // FileProvider keeps each authority's roots for the process; each test has other directories
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The authority is the package name plus ".provider". getUriForFile resolves the file
        // against that provider's roots, which is why the cache was cleared just before.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo);

        UploadRequest request = new UploadRequest();
        request.feedDetail = new FeedDetail(Collections.singletonList(new FeedContent(new PhotoUriContent(uri))));
        Intent start = new Intent(activity, NNGStepwiseTaskService.class).putExtra(NNGStepwiseTaskService.EXTRA_UPLOAD_REQUEST, request);
        // create() only runs onCreate, so the start intent reaches the service through the
        // explicit onStartCommand call below, with flags 0 and start id 1.
        NNGStepwiseTaskService service = Robolectric.buildService(NNGStepwiseTaskService.class, start).create().get();
        service.onStartCommand(start, 0, 1);

        // CANCEL also ends the wait, so a cancelled run fails on the history check below instead
        // of running to await's timeout.
        await("the upload and the write", () -> request.state == UploadState.DONE || request.state == UploadState.CANCEL);
        // history lists the states the request went through, in order: the photo upload, then the
        // API call that writes the feed, then done.
        assertEquals(Arrays.asList(UploadState.PHOTO_UPLOAD, UploadState.API_CALL, UploadState.DONE), request.history);
        // The request's feed detail is changed in place: its first content, built from a device
        // URI, is now a PhotoContent.
        Content stored = request.feedDetail.getContents().get(0).getContent();
        assertTrue(stored instanceof PhotoContent);
        // Reads the width recorded in the metadata of the stored photo that replaced the URI
        // content.
        assertEquals(48, ((PhotoContent) stored).getMetaData().getWidth());

        // The lounge now lists the feed with the stored photo
        AtomicReference<FeedContainer> board = new AtomicReference<>();
        // The AtomicReference carries the callback's result out of the anonymous class, and await
        // polls it until it is set.
        ApiClientHolder.getInstance().create(NNGCommunityService.class, TimeoutConfig.DEFAULT)
                .getArticles(0, "upload-lounge", 0)
                .enqueue(new DefaultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        board.set((FeedContainer) data);
                    }
                }, new ApiCallExceptionHandler());
        await("the board", () -> board.get() != null);
        // Takes the first feed of the board's now list, and that feed's first content.
        Content listed = board.get().getFeedListResponse().getNow().get(0).getFeed().getContents().get(0).getContent();
        // The board must show the same URL that the upload put into the request's PhotoContent.
        assertEquals(((PhotoContent) stored).getUrl(), ((PhotoContent) listed).getImageUrl());
    }

    /** A feed that already holds a stored photo beside a device photo: only the device photo is uploaded. */
    @Test
    public void storedPhotoBesideADevicePhotoStaysAndTheFeedIsWritten() throws Exception {
        Activity activity = initLounge("mixed-lounge", new LoungeTestSupport.Listener());
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "new.png");
        Files.write(photo.toPath(), Files.readAllBytes(new File("src/main/res/drawable/main_load_light.png").toPath()));
        // As in the first test, FileProvider's cached roots are cleared before a URI is made.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo);

        UploadRequest request = new UploadRequest();
        // Each pass builds new objects, and the map from getPhotoContents may order them
        // differently each time. The loop therefore repeats until kept is that map's first value,
        // and kept is the instance inside the final feed.
        PhotoContent kept;
        do { // the upload walks the photos in the map's order; the stored one is made to come first
            kept = new PhotoContent(new MetaData(640, 360), "old.png", "https://apis.portal.example/photos/old.png", "PNG");
            request.feedDetail = new FeedDetail(Arrays.asList(new FeedContent(kept), new FeedContent(new PhotoUriContent(uri))));
        } while (request.getPhotoContents().values().iterator().next() != kept);
        Intent start = new Intent(activity, NNGStepwiseTaskService.class).putExtra(NNGStepwiseTaskService.EXTRA_UPLOAD_REQUEST, request);
        // As above, create() does not deliver the intent, so onStartCommand is called directly.
        Robolectric.buildService(NNGStepwiseTaskService.class, start).create().get().onStartCommand(start, 0, 1);

        await("the upload and the write", () -> request.state == UploadState.DONE || request.state == UploadState.CANCEL);
        assertEquals(Arrays.asList(UploadState.PHOTO_UPLOAD, UploadState.API_CALL, UploadState.DONE), request.history);
        // assertSame checks identity: the feed still holds the very PhotoContent put in, not a
        // replacement.
        assertSame(kept, request.feedDetail.getContents().get(0).getContent());
        // The device photo at index 1 has been swapped for a stored PhotoContent.
        assertTrue(request.feedDetail.getContents().get(1).getContent() instanceof PhotoContent);
    }
}
