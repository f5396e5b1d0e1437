/*
 * Holds shared spring settings as static constants built from tension and friction pairs, and
 * registers most of them with a SpringConfigRegistry under readable labels. The constants can be
 * used without an instance. Registration happens only when an instance is constructed, for example
 * by injection through DashSpringConfigAutoProvider. Higher tension makes a spring stiffer and
 * faster, and higher friction damps its oscillation more. Several constants share the same values,
 * yet each is a separate field, so changing one affects only that field's users.
 */
package com.facebook.dash.common.util;

import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringConfigRegistry;

import javax.inject.Inject;

/*
 * This is now defining some common Dash spring configurations. Note that there
 * should be no reference to Android here.
 */
public class DashSpringConfig {

    /**
     * The pair 40/7 is repeated by several constants, including LONG_PRESS_ROTATE, BAUBLE_SPRING,
     * the notification fade and stash springs, the feed mode UFI spring and the default transition
     * spring.
     */
    public static final SpringConfig LONG_PRESS_ZOOM_OUT =
            SpringConfig.fromQcTensionAndFriction(40.0f, 7.0f);

    public static final SpringConfig LONG_PRESS_ROTATE =
            SpringConfig.fromQcTensionAndFriction(40.0f, 7.0f);

    public static final SpringConfig BAUBLE_SPRING =
            SpringConfig.fromQcTensionAndFriction(40.0f, 7.0f);

    /**
     * A tension of 100 is the highest in this set, shared only with NUX_BAUBLE_BALLOON_SPRING,
     * which has more friction (11 against 9).
     */
    public static final SpringConfig BAUBLE_LABEL_SPRING =
            SpringConfig.fromQcTensionAndFriction(100.0f, 9.0f);

    public static final SpringConfig BAUBLE_SPRING_ATTRACTING =
            SpringConfig.fromQcTensionAndFriction(80.0f, 7.0f);
    
    /**
     * The pair 80/11 combines high stiffness with strong damping.
     */
    public static final SpringConfig PAGER_DRAGGING =
            SpringConfig.fromQcTensionAndFriction(80.0f, 11.0f);
    
    public static final SpringConfig NOTIFICATION_FADE_SPRING =
            SpringConfig.fromQcTensionAndFriction(40.0f, 7.0f);

    public static final SpringConfig NOTIFICATION_STASH_SPRING =
            SpringConfig.fromQcTensionAndFriction(40.0f, 7.0f);

    public static final SpringConfig NOTIFICATION_ROW_FLIP =
            SpringConfig.fromQcTensionAndFriction(80.0f, 9.0f);

    public static final SpringConfig NOTIFICATION_ROW_SHRINK =
            SpringConfig.fromQcTensionAndFriction(80.0f, 7.0f);

    public static final SpringConfig NOTIFICATION_SWIPE =
            SpringConfig.fromQcTensionAndFriction(80.0f, 8.0f);

    public static final SpringConfig NOTIFICATION_STACK =
            SpringConfig.fromQcTensionAndFriction(50.0f, 8.0f);

    /**
     * A friction of 4 is the lowest here, so with tension 40 this is the least damped spring in
     * the set.
     */
    public static final SpringConfig UFI_BUTTON_SPRING =
            SpringConfig.fromQcTensionAndFriction(40.0f, 4.0f);

    public static final SpringConfig FEED_MODE_UFI_VIEW_SPRING =
            SpringConfig.fromQcTensionAndFriction(40.0f, 7.0f);

    /**
     * The integer 40 is widened to float, giving the same value as 40.0f;
     * PAGER_OFFSET_ANIMATION_SPRING passes 55 the same way.
     */
    public static final SpringConfig LIST_VIEW_SPRING =
            SpringConfig.fromQcTensionAndFriction(40, 7.0f);

    public static final SpringConfig PAGER_OFFSET_ANIMATION_SPRING =
            SpringConfig.fromQcTensionAndFriction(55, 11.0f);

    public static final SpringConfig NUX_BAUBLE_BALLOON_SPRING =
            SpringConfig.fromQcTensionAndFriction(100.0f, 11.0f);
    
    public static final SpringConfig DEFAULT_TRANSITION_SPRING =
            SpringConfig.fromQcTensionAndFriction(40.0f, 7.0f);
    
    public static final SpringConfig NUX_CLUE_VIEW_SPRING =
            SpringConfig.fromQcTensionAndFriction(85.0f, 10.0f);
    
    public static final SpringConfig DOUBLE_TAP_TO_LIKE_SPRING =
            SpringConfig.fromQcTensionAndFriction(90.0f, 6.0f);

    /**
     * Its values match PAGER_OFFSET_ANIMATION_SPRING, but it is a separate constant registered
     * under its own label.
     */
    public static final SpringConfig PAGER_AUTO_PAGING =
            SpringConfig.fromQcTensionAndFriction(55.0f, 11.0f);
    
    /**
     * A tension of 30 is the lowest in the set; STORY_VIEW_CARD_PULL_DOWN_SPRING_CONFIG uses the
     * same 30/11 pair.
     */
    public static final SpringConfig NUX_TOUCH_DEMO_DRAGGING_SPRING_CONFIG =
            SpringConfig.fromQcTensionAndFriction(30.0f, 11.0f);
    
    public static final SpringConfig STORY_VIEW_CARD_PULL_DOWN_SPRING_CONFIG =
            SpringConfig.fromQcTensionAndFriction(30.0f, 11.0f);

    public static final SpringConfig MUSIC_ARTWORK_CROSSFADE_SPRING =
            SpringConfig.fromQcTensionAndFriction(80.0f, 10.0f);
    
    private final SpringConfigRegistry mSpringConfigRegistry;

    /**
     * Registration is a side effect of construction, so each new instance adds these configs to
     * the given registry again.
     */
    @Inject
    public DashSpringConfig(SpringConfigRegistry springConfigRegistry) {
        mSpringConfigRegistry = springConfigRegistry;
        mSpringConfigRegistry.addSpringConfig(LONG_PRESS_ZOOM_OUT, "Dash: Long press zoom out");
        mSpringConfigRegistry.addSpringConfig(LONG_PRESS_ROTATE, "Dash: Long press image rotation");
        mSpringConfigRegistry.addSpringConfig(BAUBLE_SPRING, "Dash: Bauble");
        mSpringConfigRegistry.addSpringConfig(BAUBLE_LABEL_SPRING, "Dash: Bauble Label");
        mSpringConfigRegistry.addSpringConfig(BAUBLE_SPRING_ATTRACTING, "Dash: Bauble Attracting");
        mSpringConfigRegistry.addSpringConfig(PAGER_DRAGGING, "CoverFeed: pager dragging spring");
        mSpringConfigRegistry.addSpringConfig(PAGER_AUTO_PAGING, "CoverFeed: pager auto page spring");
        mSpringConfigRegistry.addSpringConfig(PAGER_OFFSET_ANIMATION_SPRING, "Dash: StoryPager Offset Animation");
        mSpringConfigRegistry.addSpringConfig(NOTIFICATION_FADE_SPRING, "Notification: Fade");
        mSpringConfigRegistry.addSpringConfig(NOTIFICATION_STASH_SPRING, "Notification: Stash");
        mSpringConfigRegistry.addSpringConfig(NOTIFICATION_ROW_SHRINK, "Notification: Row Shrink");
        mSpringConfigRegistry.addSpringConfig(NOTIFICATION_ROW_FLIP, "Notification: Row 3D Flip");
        mSpringConfigRegistry.addSpringConfig(NOTIFICATION_SWIPE, "Notification: Swipe");
        mSpringConfigRegistry.addSpringConfig(NOTIFICATION_STACK, "Notification: Row Stacking");
        mSpringConfigRegistry.addSpringConfig(UFI_BUTTON_SPRING, "UFI: UFI buttons");
        mSpringConfigRegistry.addSpringConfig(FEED_MODE_UFI_VIEW_SPRING, "Dash: Feed Mode UFI Bar");
        mSpringConfigRegistry.addSpringConfig(LIST_VIEW_SPRING, "Dash: Spring List View");
        mSpringConfigRegistry.addSpringConfig(DEFAULT_TRANSITION_SPRING, "Default Transition spring");
        mSpringConfigRegistry.addSpringConfig(NUX_BAUBLE_BALLOON_SPRING, "Dash: NUX Bauble Balloon");
        mSpringConfigRegistry.addSpringConfig(NUX_CLUE_VIEW_SPRING, "Dash: NUX Clue View");
        mSpringConfigRegistry.addSpringConfig(DOUBLE_TAP_TO_LIKE_SPRING, "Double Tap To Like");
        mSpringConfigRegistry.addSpringConfig(NUX_TOUCH_DEMO_DRAGGING_SPRING_CONFIG, "NUX: touch demo dragging");
        mSpringConfigRegistry.addSpringConfig(STORY_VIEW_CARD_PULL_DOWN_SPRING_CONFIG, "App Feed Store: story pull down spring");
    }

}
