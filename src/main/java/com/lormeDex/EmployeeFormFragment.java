package com.lormeDex;

import android.os.Bundle;

import com.biz.dataManagement.PTEmployee;

/**
 * Form for adding or editing one employee, passed in as "employee_data" along with a "title".
 */
public class EmployeeFormFragment extends ItemFormFragment
{
	// The employee is kept in the base class's employee, which the save answer updates.

	@Override
	Object readItem(Bundle args)
	{
		employee = (PTEmployee) args.getSerializable("employee_data");
		return employee;
	}

	@Override
	String editAction()
	{
		return "editEmployee";
	}
}
