// Stands in for the cocos2d-android engine's CCCallFuncND: calls target.selector(sender, data)
// by name, the sender being the node that runs it.
package org.cocos2d.actions.instant;

public class CCCallFuncND extends CCCallFunc {
    private final Object data;

    private CCCallFuncND(Object receiver, String selector, Object data) {
        super(receiver, selector);
        this.data = data;
    }

    public static CCCallFuncND action(Object target, String selector, Object data) {
        return new CCCallFuncND(target, selector, data);
    }

    @Override
    public float step(float dt) {
        call(receiver, selector, target, data);
        return dt;
    }
}
