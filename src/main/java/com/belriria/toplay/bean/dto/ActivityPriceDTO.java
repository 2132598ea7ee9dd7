/*
 * Adds a bought count and a remaining count to the ActivityPrice fields; both read back as 0 when
 * unset.
 */
package com.belriria.toplay.bean.dto;

import com.belriria.toplay.bean.domain.ActivityPrice;

public class ActivityPriceDTO extends ActivityPrice {

    private static final long serialVersionUID = 1L;

    private Integer buyNum;
    private Integer residue;

    public Integer getBuyNum() {
        return buyNum == null ? 0 : buyNum;
    }

    public Integer getResidue() {
        return residue == null ? 0 : residue;
    }

    public void setBuyNum(Integer buyNum) {
        this.buyNum = buyNum;
    }

    public void setResidue(Integer residue) {
        this.residue = residue;
    }

    @Override
    public String toString() {
        // Lists only the two added fields as stored, so unset values print as null rather than 0.
        return "ActivityPriceDTO [residue=" + residue + ", buyNum=" + buyNum + "]";
    }

}
