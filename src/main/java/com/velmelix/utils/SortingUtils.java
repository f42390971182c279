/*
 * Returns new sorted copies of lead-source and lead lists, leaving the input lists unchanged.
 */
package com.velmelix.utils;

import com.velmelix.db.entity.Lead;
import com.velmelix.db.entity.LeadSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SortingUtils {
	
	public static ArrayList<LeadSource> getSortedSourcesList(ArrayList<LeadSource> leadSourceList) {
		LeadSource[] sortedSources = leadSourceList.toArray(new LeadSource[leadSourceList.size()]);
	

		
		// Arrays.sort on objects is stable, so entries with equal keys keep their input order.
		Arrays.sort(sortedSources, new Comparator<LeadSource>() {
		    
			@Override
					public int compare(LeadSource obj1, LeadSource obj2) {
						// String.valueOf turns a null name into the text null, and the comparison
						// is case-sensitive, so uppercase sorts before lowercase.
						return String.valueOf(obj1.getName()).compareTo(String.valueOf(obj2.getName()));

					}
		});

		ArrayList<LeadSource> sortedArrayList = new ArrayList<LeadSource>();
		
		for(LeadSource i: sortedSources) {
		    sortedArrayList.add(i);
		}
		
		return sortedArrayList;
	}
	
	public static ArrayList<Lead> getSortedByCallDateList(ArrayList<Lead> leadList) {
		Lead[] sortedLeads = leadList.toArray(new Lead[leadList.size()]);

		
		Arrays.sort(sortedLeads, new Comparator<Lead>() {
		    
			@Override
					public int compare(Lead obj1, Lead obj2) {
						// The order follows the string form of the call-back date, not its time
						// value.
						return String.valueOf(obj1.getCallBackDate()).compareTo(String.valueOf(obj2.getCallBackDate()));

					}
		});

		ArrayList<Lead> sortedArrayList = new ArrayList<Lead>();
		
		for(Lead i: sortedLeads) {
		    sortedArrayList.add(i);
		}
		
		return sortedArrayList;
	}
	
	
}
