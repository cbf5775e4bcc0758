/*
 * Describes one layout to inflate ahead of time: a name and layout resource id fixed at
 * construction, plus an inflated view and preloaded and consumed flags that other code updates
 * through the setters.
 */
package preload;

import android.view.View;
import android.view.ViewGroup;

public class PreloadItem{
    private String name;//标识
    private View view;
    private int layoutId;
    private ViewGroup parent;
    private boolean preloaded;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean consumed;

    public PreloadItem(String name, int layoutId){
        this.name = name;
        this.layoutId = layoutId;
    }

    public String getName(){
        return name;
    }

    public View getView(){
        return view;
    }

    public int getLayoutId(){
        return layoutId;
    }
    
    public ViewGroup getParent() {
        return parent;
    }

    public boolean isPreloaded(){
        return preloaded;
    }

    public boolean isConsumed(){
        return consumed;
    }

    public void setPreloaded(boolean preloaded){
        this.preloaded = preloaded;
    }

    public void setView(View view){
        this.view = view;
    }

    public void setConsumed(boolean consumed){
        this.consumed = consumed;
    }
}
