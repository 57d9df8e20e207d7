/*
 * Plain data holder used by JsonTool's samples, with public fields of common types, printed in a
 * brace-wrapped name=value form.
 */
package com.mirerix.edu.API.json;

import java.util.Date;
import java.util.List;
import java.util.Map;

class Bean{
	public int age;
	public String name = null;
	public List list = null;
	public Map map = null;
	public Date startDate = null;
	public Date endDate = new Date();
	public boolean state;
	@Override
	public String toString() {
		String rs = "{";
		rs +="name="+name+",";
		rs +="age="+age+",";
		rs +="list="+list+",";
		rs +="map="+map+",";
		rs +="startDate="+startDate+",";
		rs +="endDate="+endDate+",";
		rs +="state="+state+"}";
		return rs;
	}
}
