/*
 * Holds the app-wide configuration and hands out its blocks sorted by ascending order.
 */
package com.lanreno.universal.template.data.objects;

import android.support.v4.os.ParcelableCompat;

import com.lanreno.universal.template.models.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppConfig extends ParcelableCompat {

	public String style;
	public String searchStyle;
	public String type;
	public String ad;
	public String ad_url;
	public String ad_item;
	public double updated;
    public Block[] blocks;
    public Category aboutCategory;
    public Category[] searchCategories;
    
    /**
     * Copies blocks into a new list, so the array itself keeps its order. For example, orders 3,
     * 1, 2 come back as 1, 2, 3. The sort is stable, so blocks with equal orders keep their array
     * order.
     */
    public ArrayList<Block> getBlocks() {
    	ArrayList<Block> sortedBlocks = new ArrayList<Block>();
    	for (int i=0;i<blocks.length;i++) {
    		sortedBlocks.add(blocks[i]);
    	}
    	Collections.sort(sortedBlocks, new Comparator<Block>() {
			@Override
			public int compare(Block lhs, Block rhs) {
				return lhs.order - rhs.order;
			}
		});
    	
    	return sortedBlocks;
    }
}
