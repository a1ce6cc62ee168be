package com.lormeDex;

import android.os.Bundle;

import com.biz.dataManagement.CategoryObject;

/**
 * Form for adding or editing one product category, passed in as "category_data" along with a
 * "title".
 */
public class CategoryFormFragment extends ItemFormFragment
{
	CategoryObject category;

	@Override
	Object readItem(Bundle args)
	{
		category = (CategoryObject) args.getSerializable("category_data");
		return category;
	}

	@Override
	String editAction()
	{
		return "editCategory";
	}
}
