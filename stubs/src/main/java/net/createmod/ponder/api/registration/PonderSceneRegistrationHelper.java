// Stand-in for Ponder's PonderSceneRegistrationHelper: collects storyboards registered per component id.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.scene.PonderStoryBoard;

public class PonderSceneRegistrationHelper<T> {

    /** One registered scene: the schematic it is built on and the program that builds it. */
    public record StoryBoard(String schematicPath, PonderStoryBoard storyBoard) {}

    /** Registered scenes per component, in registration order. */
    public final Map<T, List<StoryBoard>> scenes = new LinkedHashMap<>();

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder() {
            @Override
            public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
                for (T component : components) {
                    scenes.computeIfAbsent(component, k -> new ArrayList<>())
                            .add(new StoryBoard(schematicPath, storyBoard));
                }
                return this;
            }
        };
    }

    /** Adds storyboards to every component it was made for. */
    public interface MultiSceneBuilder {
        MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard);
    }
}
