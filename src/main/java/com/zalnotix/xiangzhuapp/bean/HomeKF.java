/*
 * Status string plus a msg list of KFData records, each holding four string fields.
 */
package com.zalnotix.xiangzhuapp.bean;

import java.io.Serializable;
import java.util.List;

public class HomeKF {
	
	public String status;
	public List<KFData> msg;
	
	
	public static class KFData implements Serializable{
		public String Add_time;
		public String category_id;
		public String channel_id;
		public String title;
	}
}
