// Stand-in for the platform's REST application base (the platform itself cannot be had here): the
// application's classes are those its getServices lists.
package com.lanvebex.platform.restServices;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jakarta.ws.rs.core.Application;

public abstract class ModelerBase extends Application {

    public abstract Class<?>[] getServices();

    @Override
    public Set<Class<?>> getClasses() {
        return new LinkedHashSet<>(List.of(getServices()));
    }
}
