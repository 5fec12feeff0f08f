/*
 * Sorts a string-to-double map by its values into a new map whose iteration order is the sorted
 * order. The input map is left as it was.
 */
package com.obvania.location.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArrayUtil {
	/**
	 * A new map in the order of its values, largest first when isDesc is true.
	 */
	public static Map<String, Double> sortMapByValue(Map<String, Double> map, final boolean isDesc)
	{
		// A map cannot be sorted in place, so its entries are copied to a list first. The sort is
		// stable, so equal values keep the input map's iteration order.
		List<Map.Entry<String, Double>> list = new ArrayList<Map.Entry<String, Double>>(map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, Double>>() {
			@Override
			public int compare(Map.Entry<String, Double> lhs, Map.Entry<String, Double> rhs) {
				// Swapping the operands reverses the order without negating a result. A null value
				// makes compareTo throw.
				if (isDesc)
					return rhs.getValue().compareTo(lhs.getValue());
				return lhs.getValue().compareTo(rhs.getValue());
			}
		});
		// A LinkedHashMap keeps insertion order, which carries the sort: {a=2, b=5} with isDesc
		// true iterates b first, then a.
		Map<String, Double> sorted = new LinkedHashMap<String, Double>();
		for (Map.Entry<String, Double> entry : list)
			sorted.put(entry.getKey(), entry.getValue());
		return sorted;
	}
}
