// Stands in for the cocos2d-android engine's CCTextureCache: one texture per asset path,
// process-wide, sized from the PNG header.
package org.cocos2d.nodes;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
    private static final CCTextureCache cache = new CCTextureCache();

    private final HashMap<String, CCTexture2D> textures = new HashMap<>();
    // Dropped textures stay findable while a sprite or frame still holds them.
    private final HashMap<String, WeakReference<CCTexture2D>> unused = new HashMap<>();

    public static CCTextureCache sharedTextureCache() {
        return cache;
    }

    public CCTexture2D addImage(String path) {
        CCTexture2D t = textures.get(path);
        if (t == null) {
            WeakReference<CCTexture2D> r = unused.remove(path);
            t = r == null ? null : r.get();
        }
        if (t == null) t = load(path);
        textures.put(path, t);
        return t;
    }

    // Width and height are the big-endian ints at bytes 16 and 20 of the PNG (its IHDR chunk).
    // A missing asset throws.
    private static CCTexture2D load(String path) {
        try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path)) {
            ByteBuffer b = ByteBuffer.wrap(in.readNBytes(24));
            return new CCTexture2D(b.getInt(16), b.getInt(20));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void removeUnusedTextures() {
        textures.forEach((path, t) -> unused.put(path, new WeakReference<>(t)));
        textures.clear();
    }

    public void removeAllTextures() {
        textures.clear();
        unused.clear();
    }
}
