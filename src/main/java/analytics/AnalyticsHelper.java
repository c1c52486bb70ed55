package analytics;

import app.jackpot.JackpotLogger;
import app.log.TagLogger;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    public static final int DEFAULT_FLAG = 0;

    static {
        TagLogger.FACTORY.create("AnalyticsHelper");
    }


    /**
     * 지정한 event, extras 데이터 전송
     *
     * @param event       로그 이벤트
     * @param extras      추가 데이터
     * @param immediately 전송 시점, true - 실시간 전송, false - 모아서 전송
     */
    public static void track(JackpotLogger.LogEvent event, Map<String, Object> extras, boolean immediately) {
        // A new logger per call, so props and extras never carry over between events.
        JackpotLogger jackpotLogger = new JackpotLogger();

        JackpotLogger.EventType eventType = event.getEventType();
        jackpotLogger.props.put("action_id", eventType.value);

        String sceneId = event.getLabel();
        jackpotLogger.props.put("scene_id", sceneId);

        String classifier = event.getName();
        jackpotLogger.props.put("classifier", classifier);

        // With null extras, only the three props are sent.
        if (extras != null) {
            jackpotLogger.extras.putAll(extras);
        }

        // true sends at once (DIRECT); false queues for a batched send (COLLECT).
        if (immediately) {
            jackpotLogger.send(JackpotLogger.SendMode.DIRECT);
        } else {
            jackpotLogger.send(JackpotLogger.SendMode.COLLECT);
        }
    }

    /**
     * pair 로 전달받은 key-value 쌍을 Map<String, Object> 로 변환해 전송
     *
     * @param event Log Event
     * @param pairs pair 타입으로 전달받은 추가 데이터
     */
    public static void trackWithPairs(JackpotLogger.LogEvent event, Pair<String, Object>... pairs) {
        // Duplicate keys keep the later pair. No pairs gives an empty map, not null.
        Map<String, Object> extras = new HashMap<>(pairs.length);
        for (Pair<String, Object> pair : pairs) {
            extras.put(pair.first, pair.second);
        }
        // Pair-based events always go out immediately and are never batched.
        track(event, extras, true);
    }
}
