/*
 * Holds one menu or button entry as a Serializable bean: its type, name, parent menu number, sort
 * position, logo, owning shop, status and timestamps. Entries can be linked into a hierarchy
 * through parentNo. Every getter returns its field unchanged, so any unset field, including sort
 * and menuType, reads as null.
 */
package com.belriria.toplay.bean.domain;

import com.belriria.toplay.com.enums.MenuType;

import java.io.Serializable;

/**
 * -------------------菜单表
 **/
public class Menu implements Serializable {

    /**
     * A fixed serialization id keeps earlier streams readable after compatible field changes; new
     * fields come back null.
     */
    private static final long serialVersionUID = 1L;

    private Long id;// 主键
    private String menuNo;// 菜单编号
    /**
     * Enum values are serialized by constant name, so renaming a MenuType constant stops older
     * streams from being read.
     */
    private MenuType menuType;// 菜单类型
    private String name;// 菜单名称
    private String introduction;// 功能简介
    /**
     * Holds another entry's menu number; a null or missing value means the parent cannot be looked
     * up through this field.
     */
    private String parentNo;// 父级菜单编号
    /**
     * An Integer that may be null; sorting by unboxing it to int throws NullPointerException for
     * any entry without a position.
     */
    private Integer sort;// 排序
    private String logo;// 菜单或按钮logo
    private String shopNo;// 商铺编号
    private String status;// 状态
    private String createrAdminNo;// 创建人
    private String other;// 其他附加信息
    private Long createTime;// 创建时间
    private Long updateTime;// 更新时间

    public Long getCreateTime() {
        return createTime;
    }

    public String getCreaterAdminNo() {
        return createrAdminNo;
    }

    public Long getId() {
        return id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLogo() {
        return logo;
    }

    public String getMenuNo() {
        return menuNo;
    }

    public MenuType getMenuType() {
        return menuType;
    }

    public String getName() {
        return name;
    }

    public String getOther() {
        return other;
    }

    public String getParentNo() {
        return parentNo;
    }

    public String getShopNo() {
        return shopNo;
    }

    public Integer getSort() {
        return sort;
    }

    public String getStatus() {
        return status;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCreaterAdminNo(String createrAdminNo) {
        this.createrAdminNo = createrAdminNo;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMenuNo(String menuNo) {
        this.menuNo = menuNo;
    }

    public void setMenuType(MenuType menuType) {
        this.menuType = menuType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setParentNo(String parentNo) {
        this.parentNo = parentNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Prints status before shopNo, which differs from the declaration order, and reads fields
        // directly, so unset values show as null.
        return "Menu [id=" + this.id + ", menuNo=" + this.menuNo + ", menuType=" + this.menuType + ", name="
                + this.name + ", introduction=" + this.introduction + ", parentNo=" + this.parentNo + ", sort="
                + this.sort + ", logo=" + this.logo + ", status=" + this.status + ", shopNo=" + this.shopNo
                + ", createrAdminNo=" + this.createrAdminNo + ", other=" + this.other + ", createTime="
                + this.createTime + ", updateTime=" + this.updateTime + "]";
    }

}
