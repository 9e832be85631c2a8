/*
 * Plain mutable holder of six public string fields; toString prints all of them under an
 * "AppInfoBean [...]" label.
 */
package com.le4.bean;

public class SpecialBean { 
	 public String SpecialName;
	 public String SpecialImage;
	 public String SpecialIntroduce;
	 public String SpecialDate;
	 public String SpecialSign;
	 public String SpecialHeadPhoto;
	 
	@Override
	public String toString() {
		return "AppInfoBean [SpecialName=" + SpecialName + ", SpecialImage="
				+ SpecialImage + ", SpecialIntroduce=" + SpecialIntroduce
				+ ", SpecialDate=" + SpecialDate + ", SpecialSign="
				+ SpecialSign + ", SpecialHeadPhoto=" + SpecialHeadPhoto + "]";
	}
	
	
}
