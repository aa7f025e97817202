// Stands in for the cocos2d-android engine's CCNode: a node of the scene tree with its
// transform, children in z order, actions and scheduled selectors.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
    // Nodes with scheduled selectors or actions; the director steps them every frame.
    private static final LinkedHashSet<CCNode> active = new LinkedHashSet<>();

    protected final ArrayList<CCNode> children = new ArrayList<>();
    CCNode parent;
    private int zOrder;
    private CGPoint position = CGPoint.make(0, 0);
    private CGPoint anchorPoint = CGPoint.make(0, 0);
    private CGSize contentSize = CGSize.make(0, 0);
    // False for layers and scenes: their position moves the bottom-left corner.
    private boolean isRelativeAnchorPoint = true;
    private float scaleX = 1;
    private float scaleY = 1;
    private float rotation;
    private boolean visible = true;
    private int opacity = 255;
    private boolean isRunning;
    private boolean paused = true;
    private final ArrayList<CCAction> actions = new ArrayList<>();
    private final LinkedHashSet<String> selectors = new LinkedHashSet<>();

    // Layers and scenes fill the window and scale about its centre.
    protected void fillWindow() {
        contentSize = CCDirector.sharedDirector().winSize();
        anchorPoint = CGPoint.make(0.5f, 0.5f);
        isRelativeAnchorPoint = false;
    }

    public void addChild(CCNode child) {
        addChild(child, 0);
    }

    // Equal z keeps the order of adding.
    public void addChild(CCNode child, int z) {
        int i = 0;
        while (i < children.size() && children.get(i).zOrder <= z) i++;
        child.zOrder = z;
        child.parent = this;
        children.add(i, child);
        if (isRunning) child.onEnter();
    }

    public void removeChild(CCNode child, boolean cleanup) {
        if (child == null || child.parent != this) return;
        if (child.isRunning) child.onExit();
        if (cleanup) child.cleanup();
        child.parent = null;
        children.remove(child);
    }

    public void removeAllChildren(boolean cleanup) {
        for (CCNode c : new ArrayList<>(children)) removeChild(c, cleanup);
    }

    public void removeFromParentAndCleanup(boolean cleanup) {
        if (parent != null) parent.removeChild(this, cleanup);
    }

    public void removeSelf() {
        removeFromParentAndCleanup(true);
    }

    protected boolean isRunning() {
        return isRunning;
    }

    public CCNode getParent() {
        return parent;
    }

    public void onEnter() {
        isRunning = true;
        paused = false;
        for (CCNode c : new ArrayList<>(children)) {
            if (c.parent == this && !c.isRunning) c.onEnter();
        }
    }

    public void onExit() {
        isRunning = false;
        paused = true;
        for (CCNode c : new ArrayList<>(children)) {
            if (c.parent == this && c.isRunning) c.onExit();
        }
    }

    // Stops the actions and selectors of this node and all below it.
    public void cleanup() {
        stopAllActions();
        unscheduleAllSelectors();
        for (CCNode c : children) c.cleanup();
    }

    public void draw(GL10 gl) {
    }

    void visit() {
        if (!visible) return;
        draw(null);
        for (CCNode c : children.toArray(new CCNode[0])) c.visit();
    }

    public void setPosition(CGPoint p) {
        position = CGPoint.make(p.x, p.y);
    }

    public void setPosition(float x, float y) {
        position = CGPoint.make(x, y);
    }

    public CGPoint getPosition() {
        return position;
    }

    public void setScale(float s) {
        scaleX = s;
        scaleY = s;
    }

    public void setScaleX(float s) {
        scaleX = s;
    }

    public void setScaleY(float s) {
        scaleY = s;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setRotation(float r) {
        rotation = r;
    }

    public float getRotation() {
        return rotation;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setOpacity(int o) {
        opacity = o;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setAnchorPoint(float x, float y) {
        anchorPoint = CGPoint.make(x, y);
    }

    protected void setContentSize(CGSize size) {
        contentSize = size;
    }

    public CGSize getContentSize() {
        return contentSize;
    }

    // The box in the parent's space (rotation left out).
    public CGRect getBoundingBox() {
        float ax = anchorPoint.x * contentSize.width;
        float ay = anchorPoint.y * contentSize.height;
        float x = position.x + (isRelativeAnchorPoint ? 0 : ax) - ax * scaleX;
        float y = position.y + (isRelativeAnchorPoint ? 0 : ay) - ay * scaleY;
        return CGRect.make(x, y, contentSize.width * scaleX, contentSize.height * scaleY);
    }

    // A window (GL) point in this node's space, (0,0) being its bottom-left corner.
    public CGPoint convertToNodeSpace(CGPoint p) {
        CGPoint q = CGPoint.make(p.x, p.y);
        toLocal(q);
        return q;
    }

    // Undoes every ancestor's transform and then this node's: position, rotation (clockwise in
    // degrees) and scale about the anchor point.
    private void toLocal(CGPoint p) {
        if (parent != null) parent.toLocal(p);
        float ax = anchorPoint.x * contentSize.width;
        float ay = anchorPoint.y * contentSize.height;
        float x = p.x - position.x - (isRelativeAnchorPoint ? 0 : ax);
        float y = p.y - position.y - (isRelativeAnchorPoint ? 0 : ay);
        double r = Math.toRadians(rotation);
        float c = (float) Math.cos(r);
        float s = (float) Math.sin(r);
        p.x = (x * c - y * s) / scaleX + ax;
        p.y = (x * s + y * c) / scaleY + ay;
    }

    // Actions and selectors wait until the node runs or is resumed.
    public void runAction(CCAction action) {
        action.start(this);
        actions.add(action);
        active.add(this);
    }

    public void stopAllActions() {
        for (CCAction a : actions) a.stop();
        actions.clear();
    }

    public void stopAction(int tag) {
        for (CCAction a : actions) {
            if (a.getTag() == tag) {
                a.stop();
                actions.remove(a);
                return;
            }
        }
    }

    // Calls the public method of that name with the frame's delta time, once a frame.
    public void schedule(String selector) {
        selectors.add(selector);
        active.add(this);
    }

    public void unscheduleAllSelectors() {
        selectors.clear();
    }

    public void pauseSchedulerAndActions() {
        paused = true;
    }

    public void resumeSchedulerAndActions() {
        paused = false;
    }

    // One frame: every selector ticks, then every action steps.
    static void update(float dt) {
        CCNode[] nodes = active.toArray(new CCNode[0]);
        for (CCNode n : nodes) {
            for (String s : n.selectors.toArray(new String[0])) {
                if (!n.paused && n.selectors.contains(s)) CCCallFunc.call(n, s, dt);
            }
        }
        for (CCNode n : nodes) {
            for (CCAction a : n.actions.toArray(new CCAction[0])) {
                if (!n.paused && n.actions.contains(a) && a.step(dt) >= 0) n.actions.remove(a);
            }
        }
        active.removeIf(n -> n.selectors.isEmpty() && n.actions.isEmpty());
    }

    static void clearAll() {
        active.clear();
    }
}
