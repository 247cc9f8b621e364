/*
 * Plain data for one configuration block; AppConfig.getBlocks sorts instances ascending by order.
 */
package com.lanreno.universal.template.data.objects;

public class Block {
	public String title;
	public String image_landscape;
	public String image_portrait;
	public String description;
	public String ad;
	public String ad_item;
	public String ad_url;
	public String style;
	public String list_style;
	public int order;
	public int landscape_order;
	public String[] categories;
}
