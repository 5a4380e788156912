/*
 * Serializable holder for one product-style record whose values, including prices, quantities and
 * flags, are all kept as Strings. The fields are public and are also reached through plain getters
 * and setters, and either constructor can build an instance.
 */
package com.zalnotix.xiangzhuapp.activity;

import java.io.Serializable;

/**
 * Every field is a String, so the whole object serialises with no custom code, for example inside
 * an Intent extra.
 */
public class HHData implements Serializable{
    /**
     * Capitalised unlike the other fields; the accessors use the same Add_time spelling.
     */
    public String Add_time;
    public String category_id;
    public String channel_id;
    public String f_sales_volumes;
    public String id;
    public String img_url;
    public String is_top;
    public String link_url;
    public String market_price;
    public String sell_price;
    public String stock_quantity;
    public String title;
    public String zhaiyao;

    /**
     * Leaves every field null; callers fill it through the setters or the public fields.
     */
    public HHData(){}
    /**
     * Copies each argument into the field of the same name, in parameter order; nothing is
     * validated, so nulls and empty strings are stored as given.
     */
    public HHData(String add_time, String category_id, String channel_id, String f_sales_volumes, String id, String img_url, String is_top, String link_url, String market_price, String sell_price, String stock_quantity, String title, String zhaiyao) {
        // The parameter add_time differs in case from the field, so no this. is needed here.
        Add_time = add_time;
        this.category_id = category_id;
        this.channel_id = channel_id;
        this.f_sales_volumes = f_sales_volumes;
        this.id = id;
        this.img_url = img_url;
        this.is_top = is_top;
        this.link_url = link_url;
        this.market_price = market_price;
        this.sell_price = sell_price;
        this.stock_quantity = stock_quantity;
        this.title = title;
        this.zhaiyao = zhaiyao;
    }

    public String getAdd_time() {
        return Add_time;
    }

    public void setAdd_time(String add_time) {
        Add_time = add_time;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getF_sales_volumes() {
        return f_sales_volumes;
    }

    public void setF_sales_volumes(String f_sales_volumes) {
        this.f_sales_volumes = f_sales_volumes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    /**
     * Prices are strings, so callers format or parse them themselves; nothing here checks that the
     * value is a number.
     */
    public String getSell_price() {
        return sell_price;
    }

    public void setSell_price(String sell_price) {
        this.sell_price = sell_price;
    }

    /**
     * May be null when never set, since neither constructor supplies a default.
     */
    public String getStock_quantity() {
        return stock_quantity;
    }

    public void setStock_quantity(String stock_quantity) {
        this.stock_quantity = stock_quantity;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getZhaiyao() {
        return zhaiyao;
    }

    public void setZhaiyao(String zhaiyao) {
        this.zhaiyao = zhaiyao;
    }
}
