/*
 * Pairs a status string with a msg list of FlData records; every record field, including the is_
 * flags and sort_id, is a String, so numeric use needs parsing first.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

public class Fl {
	
	
	public String status;
	public List<FlData> msg;
	public static class FlData implements Serializable{
	    public String is_Show;
	    public String is_albums;
	    public String is_attach;
	    public String is_spec;
	    public String Add_time;
	    public String site_id;
	    public String id;
	    public String img_url;
	    public String name;
	    public String sort_id;
	    public String title;
	}
	
}
