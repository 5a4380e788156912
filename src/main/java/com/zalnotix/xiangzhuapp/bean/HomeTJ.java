/*
 * Status string plus a msg list of TJData records. Prices, stock and sales counts are all Strings,
 * so arithmetic or sorting on them needs explicit parsing first.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

public class HomeTJ {
	public String status;
	public List<TJData> msg;
	
	public static class TJData implements Serializable{
	    public String Add_time;
	    public String category_id;
	    public String channel_id;
	    public String exchange;
	    public String f_sales_volumes;
	    public String id;
	    public String img_url;
	    public String link_url;
	    public String market_price;
	    public String sell_price;
	    public String stock_quantity;
	    public String title;
	    public String zhaiyao;
	}
}
