// Stands in for the cocos2d-android engine's CCCallFunc: calls target.selector() by name.
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCAction;

public class CCCallFunc extends CCAction {
    protected final Object receiver;
    protected final String selector;

    protected CCCallFunc(Object receiver, String selector) {
        this.receiver = receiver;
        this.selector = selector;
    }

    public static CCCallFunc action(Object target, String selector) {
        return new CCCallFunc(target, selector);
    }

    @Override
    public float step(float dt) {
        call(receiver, selector);
        return dt;
    }

    // Calls the public method (declared or inherited) with that name and number of arguments.
    // Used for every selector the game names: actions, menu items and scheduled ticks.
    public static void call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException(target.getClass().getName() + " has no public " + name);
    }
}
