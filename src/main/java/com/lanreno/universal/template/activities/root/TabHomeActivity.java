/*
 * Declares no members, so all of its behaviour is inherited from ParentActivity.
 */
package com.lanreno.universal.template.activities.root;

import com.lanreno.universal.template.activities.ParentActivity;

public class TabHomeActivity extends ParentActivity {
}
