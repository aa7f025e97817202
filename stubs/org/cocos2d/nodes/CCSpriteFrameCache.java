// Stands in for the cocos2d-android engine's CCSpriteFrameCache: frames by name, read from
// plist assets, process-wide.
package org.cocos2d.nodes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;

/**
 * Only each frame's rect is read from the plist text by a regex; rotated and offset entries are
 * ignored here, unlike the engine's cache, which applies them to the frames it builds.
 */
public class CCSpriteFrameCache {
    private static final CCSpriteFrameCache cache = new CCSpriteFrameCache();
    // <key>name</key><dict><key>frame</key><string>{{x,y},{w,h}}</string>
    private static final Pattern FRAME = Pattern.compile("<key>([^<]+)</key>\\s*<dict>\\s*"
            + "<key>frame</key>\\s*<string>"
            + "\\{\\{(-?\\d+),\\s*(-?\\d+)\\},\\s*\\{(\\d+),\\s*(\\d+)\\}\\}");

    private final HashMap<String, CCSpriteFrame> frames = new HashMap<>();

    public static CCSpriteFrameCache sharedSpriteFrameCache() {
        return cache;
    }

    // The frames lie in the PNG of the same path with .png in place of .plist.
    public void addSpriteFrames(String plist) {
        String text;
        try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(plist)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        CCTexture2D texture = CCTextureCache.sharedTextureCache()
                .addImage(plist.substring(0, plist.lastIndexOf('.')) + ".png");
        Matcher m = FRAME.matcher(text);
        while (m.find()) {
            CGRect rect = CGRect.make(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)));
            frames.put(m.group(1), CCSpriteFrame.frame(texture, rect, null));
        }
    }

    public CCSpriteFrame spriteFrameByName(String name) {
        return frames.get(name);
    }

    public void removeAllSpriteFrames() {
        frames.clear();
    }
}
