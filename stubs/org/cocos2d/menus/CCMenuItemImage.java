// Stands in for the cocos2d-android engine's CCMenuItemImage: a menu button showing its normal,
// selected or disabled image, which calls target.selector(sender) when tapped.
package org.cocos2d.menus;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGSize;

/**
 * Extends CCNode directly, unlike the library's CCMenuItemImage, which descends from
 * CCMenuItemSprite and CCMenuItem.
 */
public class CCMenuItemImage extends CCNode {
    private final CCSprite normalImage;
    private final CCSprite selectedImage;
    private final CCSprite disabledImage;
    private final Object target;
    private final String selector;
    boolean isEnabled = true;

    private CCMenuItemImage(String normal, String selected, String disabled, Object target,
            String selector) {
        normalImage = CCSprite.sprite(normal);
        selectedImage = CCSprite.sprite(selected);
        disabledImage = disabled == null ? null : CCSprite.sprite(disabled);
        this.target = target;
        this.selector = selector;
        CGSize s = normalImage.getContentSize();
        setContentSize(s);
        setAnchorPoint(0.5f, 0.5f);
        for (CCSprite image : new CCSprite[] {normalImage, selectedImage, disabledImage}) {
            if (image == null) continue;
            image.setPosition(s.width / 2, s.height / 2);
            addChild(image);
        }
        show(normalImage);
    }

    public static CCMenuItemImage item(String normal, String selected) {
        return item(normal, selected, null, null, null);
    }

    public static CCMenuItemImage item(String normal, String selected, Object target,
            String selector) {
        return item(normal, selected, null, target, selector);
    }

    public static CCMenuItemImage item(String normal, String selected, String disabled,
            Object target, String selector) {
        return new CCMenuItemImage(normal, selected, disabled, target, selector);
    }

    private void show(CCSprite image) {
        normalImage.setVisible(image == normalImage);
        selectedImage.setVisible(image == selectedImage);
        if (disabledImage != null) disabledImage.setVisible(image == disabledImage);
    }

    public void setIsEnabled(boolean enabled) {
        isEnabled = enabled;
        setSelected(false);
    }

    void setSelected(boolean selected) {
        show(selected ? selectedImage
                : !isEnabled && disabledImage != null ? disabledImage : normalImage);
    }

    // An item without a target does nothing.
    void activate() {
        // No enabled check here, unlike the library's CCMenuItem.activate; CCMenu only passes
        // enabled items.
        if (target != null) CCCallFunc.call(target, selector, this);
    }
}
