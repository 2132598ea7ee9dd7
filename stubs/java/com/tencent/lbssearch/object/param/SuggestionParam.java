// Stand-in for the Tencent LBS search SDK (com.tencent.lbssearch), which no registry serves:
// an address-suggestion question.
package com.tencent.lbssearch.object.param;

public class SuggestionParam {

    private String keyword;

    public SuggestionParam keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public String getKeyword() {
        return keyword;
    }
}
