/*
 * Loads the app config from stubs/content/app.json before each test and checks both home screens
 * built from its three blocks. The icon home places one Button per block in a RelativeLayout, with
 * widths and margins computed from the screen width. The blocks home lists the same buttons in
 * config order. On both screens a click starts that block's screen with its title.
 */
package com.lanreno.universal.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lanreno.universal.template.activities.HomescreenActivity;
import com.lanreno.universal.template.activities.HomescreenAppIconActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class HomeScreensTest extends AppTest {

    @Before
    public void config() throws Exception {
        writeConfig(new String(Files.readAllBytes(new File("stubs/content/app.json").toPath())));
    }

    @Test
    public void appIconHomeLaysOutOneImageButtonPerBlockFourAcross() {
        HomescreenAppIconActivity home = open(HomescreenAppIconActivity.class, new Intent(app, HomescreenAppIconActivity.class));
        RelativeLayout icons = (RelativeLayout) home.findViewById(R.id.Root_HSAI_RelativeLayout);
        assertEquals(R.drawable.home, shadowOf(icons.getBackground()).getCreatedFromResId());
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, icons.getWidth());
        // Four columns share the width left after a 10-pixel margin on each side. For example, a
        // 480-pixel screen gives (480 - 20) / 4 = 115, and integer division drops any remainder.
        int width = (icons.getWidth() - 20) / 4;
        List<Button> buttons = views(icons, Button.class);
        assertEquals(3, buttons.size());
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            assertEquals(new String[] { "Cows", "Map", "Events" }[i], button.getText().toString());
            assertNotNull("its image", button.getCompoundDrawables()[1]);
            assertEquals(width, button.getWidth());
            RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // Button i starts at 10 + i × width, so 115-pixel buttons sit at 10, 125 and 240.
            // Three buttons fit in the first row, so every top margin is 10.
            assertEquals(10 + i * width, place.leftMargin);
            assertEquals(10, place.topMargin);
            assertTrue("no two buttons overlap", i == 0 || buttons.get(i - 1).getRight() <= button.getLeft());
        }

        // Index 1 is Map, and its intent carries do_map as true as well as the title.
        buttons.get(1).performClick();
        Intent block = nextStarted();
        assertEquals("Map", block.getStringExtra("title"));
        assertTrue(block.getBooleanExtra("do_map", false));
    }

    @Test
    public void blocksHomeShowsTheBlocksInOrderAndOpensOne() {
        HomescreenActivity home = open(HomescreenActivity.class, new Intent(app, HomescreenActivity.class));
        List<Button> buttons = views(home.getWindow().getDecorView(), Button.class);
        assertEquals(3, buttons.size());
        for (int i = 0; i < buttons.size(); i++) {
            assertEquals(new String[] { "Cows", "Map", "Events" }[i], buttons.get(i).getText().toString());
            assertNotNull("its image", buttons.get(i).getCompoundDrawables()[1]);
        }
        // Index 2 is the last block, Events.
        buttons.get(2).performClick();
        assertEquals("Events", nextStarted().getStringExtra("title"));
    }
}
