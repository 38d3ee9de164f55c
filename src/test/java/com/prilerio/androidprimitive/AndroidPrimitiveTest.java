/*
 * Checks Initialize and the feature lifecycle: the plugin is a fragment attached to the current
 * activity under its plugin tag, and a registered feature receives the activity's pause and resume
 * calls through it.
 */
package com.prilerio.androidprimitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AndroidPrimitiveTest extends PluginTestBase {

    @Test
    public void initializeAttachesTheFragmentToTheCurrentActivity() {
        assertSame(AndroidPrimitive.Instance,
                activity.getFragmentManager().findFragmentByTag(AndroidPrimitive.f_PluginTag));
        assertSame(activity, AndroidPrimitive.Instance.GetContext());
    }

    @Test
    public void helloWorldAnswers() {
        assertEquals("Hello World!", AndroidPrimitive.Instance.HelloWorld().GetMessage());
    }

    /** A feature of the caller's own, as APFeature's comment invites */
    static class PausableFeature extends APFeature {
        int resumes, pauses;

        PausableFeature() {
            super(9, "Pausable");
        }

        @Override
        protected void onResume() {
            resumes++;
        }

        @Override
        protected void onPause() {
            pauses++;
        }
    }

    @Test
    public void aRegisteredFeatureFollowsTheActivityPauseAndResume() {
        PausableFeature feature = new PausableFeature();
        AndroidPrimitive.Instance.RegisterPausableFeature(feature);
        // The activity is already resumed, so registering calls onResume once right away.
        assertEquals(1, feature.resumes);

        // Each pause and resume of the activity reaches the feature once, giving 1 pause, and 2
        // resumes in all after the resume.
        controller.pause();
        assertEquals(1, feature.pauses);
        controller.resume();
        assertEquals(2, feature.resumes);
    }
}
