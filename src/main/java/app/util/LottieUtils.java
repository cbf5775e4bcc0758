/*
 * Recolors named fills in a Lottie animation at runtime. applyColor registers a composition-loaded
 * listener. When it fires, every key path is resolved once with the "**" wildcard and cached, and
 * applyColorToPaths picks the paths matching a shape name. For each match it installs a value
 * callback that returns a fixed solid color or gradient. The cached paths and the target view are
 * static and shared by all callers, and switching to a different view discards the cache.
 */
package app.util;

import android.annotation.SuppressLint;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;

import java.util.ArrayList;
import java.util.List;

public class LottieUtils {
    private static List<KeyPath> keyPaths = new ArrayList<>();
    private static LottieAnimationView lottieView;

    /**
     * Setting keyPaths to null tells the next composition load to resolve paths again; calling
     * with the same view keeps the cache.
     */
    private static void bindView(LottieAnimationView lottieAnimationView){
        if(lottieView != lottieAnimationView){
            lottieView = lottieAnimationView;
            if(keyPaths != null){
                keyPaths.clear();
                keyPaths = null;
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private static void applyColorToPaths(List<KeyPath> keyPaths,
            int type, int[] whiteList, String shapeName, int ...color){
        // Type 0 sets its default shape name and then falls through into case 1, so both types
        // share the matching loop; any other type does nothing.
        switch (type){
            case 0:
                if(shapeName == null){
                    shapeName = "填充 1";
                }
            case 1:
                if(shapeName == null){
                    // 渐变色
                    shapeName = "Gradient Fill 1";
                }
                int index = 0;
                for (KeyPath path : keyPaths) {
                    LogUtils.d("LottieUtils", path.keysToString());
                    // A path qualifies if shapeName matches its key at depth 2, 3, 4 or 5.
                    if (path.matches(shapeName, 5) || path.matches(shapeName, 4)
                            || path.matches(shapeName, 3)|| path.matches(shapeName, 2)) {
                        // 找到对应的KeyPath对象
                        boolean skip = false;
                        // whiteList holds match-order indexes to leave untouched, counted only
                        // over qualifying paths; negative entries are ignored. Example: with
                        // whiteList {1} and qualifying paths A, B and C, only A and C are
                        // recolored.
                        for(int indexRec : whiteList){
                            if(indexRec > -1 && index == indexRec){
                                skip =  true;
                                break;
                            }
                        }
                        index++;
                        if(skip){
                            continue;
                        }
                        switch (type){
                            case 0: {
                                // A solid fill uses only the first color, so color must hold at
                                // least one value.
                                setSolidColor(path, color[0]);
                                break;
                            }
                            case 1:{
                                setGradientColor(path, color);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }

    public static void applyColor(LottieAnimationView lottieAnimationView
            , int type, int[] whiteList, String shapeName, int ...color){
        bindView(lottieAnimationView);
        lottieAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                bindView(lottieAnimationView);
                // Resolving inside the loaded callback ensures the composition is present. Later
                // loads on the same view reuse the list.
                if(keyPaths == null) {
                    keyPaths = lottieAnimationView.resolveKeyPath(new KeyPath("**"));
                }
                applyColorToPaths(keyPaths, type, whiteList, shapeName, color);
            }
        });
    }

    private static void setSolidColor(KeyPath keyPath, int color){
        lottieView.addValueCallback(keyPath, LottieProperty.COLOR, new SimpleLottieValueCallback<Integer>() {
            @Override
            public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
                return color;
            }
        });
    }

    private static void setGradientColor(KeyPath keyPath, int ...colors){
        lottieView.addValueCallback(keyPath, LottieProperty.GRADIENT_COLOR
                , new SimpleLottieValueCallback<Integer[]>() {
                    @Override
                    public Integer[] getValue(LottieFrameInfo<Integer[]> frameInfo) {
                        // Boxes the int colors into a new Integer array on each callback, because
                        // the gradient property takes Integer[].
                        Integer[] integers = new Integer[colors.length];
                        for(int i = 0; i < colors.length; i++){
                            integers[i] = colors[i];
                        }
                        return integers;
                    }
                });
    }
}
