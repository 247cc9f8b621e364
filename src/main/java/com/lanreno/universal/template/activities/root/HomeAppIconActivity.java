/*
 * A HomeActivity subclass that adds no members, so it behaves exactly as HomeActivity.
 */
package com.lanreno.universal.template.activities.root;

public class HomeAppIconActivity extends HomeActivity {
}
