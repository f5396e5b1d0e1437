package com.facebook.dash.common.util;

import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Inject;

/**
 * Helper class for fetching specified springs by name, rather than spring id.
 */
public class UnifiedSpringUtil {

    public static final String NUX_CLUE_VIEW_SPRING = "nux_clue_view_spring";
    
    /**
     * Names resolvable by getSpring. A new name needs an entry here, mapping it to its config.
     */
    private static final ImmutableMap<String, SpringConfig> mNameToConfig = ImmutableMap.of(
            NUX_CLUE_VIEW_SPRING, DashSpringConfig.NUX_CLUE_VIEW_SPRING);

    private final SpringSystem mSpringSystem;
    private final Map<String, String> mSpringNameToIdMap = Maps.newHashMap();

    @Inject
    public UnifiedSpringUtil(SpringSystem springSystem) {
        mSpringSystem = springSystem;
        // Springs are created once per instance. Each UnifiedSpringUtil holds its own springs,
        // even for the same name.
        configure();
    }
    
    /**
     * Get the spring for the given name.
     */
    public Spring getSpring(String name) {
        // An unknown name looks up a null id.
        return mSpringSystem.getSpringById(mSpringNameToIdMap.get(name));
    }
    
    /**
     * Configure the spring name to id map based on the spring config.
     */
    private void configure() {
        for (Map.Entry<String, SpringConfig> entry : mNameToConfig.entrySet()) {
            // Only the id is kept here; the spring itself is held and looked up by the
            // SpringSystem.
            mSpringNameToIdMap.put(entry.getKey(), mSpringSystem.createSpring()
                    .setSpringConfig(entry.getValue()).getId());
        }
    }
    
}
