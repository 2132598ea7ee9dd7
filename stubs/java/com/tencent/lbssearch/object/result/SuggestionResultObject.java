// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch), which no registry serves:
// the places that answer an address-suggestion question.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResultObject extends BaseObject {

    public List<SuggestionData> data = new ArrayList<>();

    public static class SuggestionData {
        public String title;
        public String address;
        public String city;
        public Location location;
    }
}
