package com.lormeDex;

import android.os.Bundle;

import com.biz.dataManagement.PTBizLevelData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Form for adding or editing one content element, passed in as "element_data" (the element as
 * JSON) along with a "title".
 */
public class ElementFormFragment extends ItemFormFragment
{
	// The element is kept in the base class's bizLevelData.

	@Override
	Object readItem(Bundle args)
	{
		bizLevelData = new Gson().fromJson(args.getString("element_data"), new TypeToken<PTBizLevelData>() {}.getType());
		return bizLevelData;
	}

	@Override
	String editAction()
	{
		return "editElement";
	}
}
