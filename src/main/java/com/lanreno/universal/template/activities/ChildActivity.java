/*
 * Declares an activity that takes all of its behaviour from ParentActivity and adds nothing.
 */
package com.lanreno.universal.template.activities;

public class ChildActivity extends ParentActivity {
	
}
