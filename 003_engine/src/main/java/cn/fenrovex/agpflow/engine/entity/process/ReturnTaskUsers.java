/*
 * Serializable entity that wraps a list of ReturnActivity entries; the constructor starts the
 * public Activities list empty, and setActivities replaces that reference.
 */
package cn.fenrovex.agpflow.engine.entity.process;

import cn.fenrovex.agpflow.apicore.model.ReturnActivity;
import cn.fenrovex.agpflow.engine.model.BaseEntity;

import java.util.ArrayList;
import java.util.List;

public class ReturnTaskUsers  extends BaseEntity{
	 private static final long serialVersionUID = 1L;  
	 public List<ReturnActivity> Activities;
	 
	 public ReturnTaskUsers() {
		Activities = new ArrayList<ReturnActivity>();
	}

	public List<ReturnActivity> getActivities() {
		return Activities;
	}

	public void setActivities(List<ReturnActivity> activities) {
		Activities = activities;
	}
	
}
