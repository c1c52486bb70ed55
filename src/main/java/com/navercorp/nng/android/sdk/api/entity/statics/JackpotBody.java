/*
 * Builds the request body for a jackpot log: a client map plus a list of event maps. On
 * construction, the first event gets an empty "extra" map if it has none.
 */
package com.navercorp.nng.android.sdk.api.entity.statics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JackpotBody {

    public Map<String, Object> client;
    public List<Map<String, Object>> events;


    /**
     * If events is null, init throws a NullPointerException when it calls size().
     */
    public JackpotBody(Map<String, Object> client, List<Map<String, Object>> events) {
        this.client = client;
        this.events = events;
        init();
    }

    public JackpotBody(Map<String, Object> client, Map<String, Object> event) {
        this.client = client;
        // The field is still null here, so a new list is always created.
        if(events == null){
            events = new ArrayList<>();
        }
        events.add(event);
        init();
    }

    /**
     * Only the first event is checked, and the caller's map is changed in place.
     */
    private void init(){
        // events[0] 에 extra 가 없으면 빈 맵을 넣어준다.
        if(events.size() > 0 && events.get(0).containsKey("extra") == false){
            events.get(0).put("extra", new HashMap<>());
        }
    }

    /**
     * Unlike the constructors, this does not run init, so added events get no default "extra".
     */
    public void addEvents(Map<String, Object> eventData) {
        if(events == null){
            events = new ArrayList<>();
        }
        events.add(eventData);
    }

    public boolean isEmpty(){
        if( client == null || events == null || events.size() == 0 ){
            return true;
        }
        return false;
    }

    public void setClient(Map<String, Object> client) {
        this.client = client;
    }
}
