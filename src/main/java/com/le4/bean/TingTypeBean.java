/*
 * Serializable record of six public strings plus a list of nested beans of the same type, so one
 * instance can carry a whole group of entries; toString prints the nested list too.
 */
package com.le4.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TingTypeBean  implements Serializable{
	     private static final long serialVersionUID = 1L;
		  public  String name;
		  public  String cons;
		  public  String date;
		  public  String path;
		  public  String headPic;
		  public  String otherPic;
		  /**
		   * Initialised empty, so callers can add entries without a null check; its entries are
		   * serialised and printed along with the parent.
		   */
		  public ArrayList<TingTypeBean> mBeans = new ArrayList<TingTypeBean>();
		@Override
		public String toString() {
			return "TingTypeBean [name=" + name + ", cons=" + cons + ", date="
					+ date + ", path=" + path + ", headPic=" + headPic
					+ ",otherPic=" + otherPic + ",mBeans=" + mBeans + "]";
		}
		
		  
}
