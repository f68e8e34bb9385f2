package com.ralvazo.easyhome;

import android.content.Intent;
import android.os.Looper;

import com.ralvazo.easyhome.activity.LoadActivity;
import com.ralvazo.easyhome.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    private static LoadActivity launch() {
        return Robolectric.buildActivity(LoadActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void withoutSavedLoginOpensLoginAfterTwoSeconds() {
        LoadActivity load = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(load).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        next(load, LoginActivity.class);
    }
}
