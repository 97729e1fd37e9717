/*
 * Turns a JSON script into a list of UI components; the script is an array of objects, each
 * holding a numeric id and a data object. The string overload parses the array, the array overload
 * walks it and keeps only components that build and prepare successfully, and the object overload
 * maps the id to a concrete class. Views are not inflated here; constructView and updateView are
 * left to the caller.
 */
package com.selmerex.android.ui.widget;

import com.selmerex.android.internal.InvalidMozzartScript;
import com.selmerex.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MozzartFactory {

    private static final String COMPONENT_ID   = "id";
    private static final String COMPONENT_DATA = "data";

    public static List<MozzartComponent> construct(String script) throws InvalidMozzartScript{
        List<MozzartComponent> uiComponents = null;

        // A null or empty string yields null rather than an empty list; malformed JSON is printed
        // and also yields null instead of throwing.
        if(script!=null && script.length()!=0){

            try {
                JSONArray json = new JSONArray(script);
                uiComponents = construct(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return uiComponents;
    }

    public static List<MozzartComponent> construct(JSONArray script) throws InvalidMozzartScript{
        List<MozzartComponent> uiComponents = null;

        // A null or zero-length array returns null; otherwise the result is a new list, possibly
        // empty.
        if(script!=null && script.length()!=0){

            uiComponents = new ArrayList<MozzartComponent>();

            for (int i = 0; i < script.length(); i++) {

                JSONObject singleScript = null;
                try {
                    // An element that is not a JSON object throws, which aborts the whole script
                    // with InvalidMozzartScript; a bad id or bad data only skips that one element.
                    singleScript = script.getJSONObject(i);
                    MozzartComponent uiComponent = construct(singleScript);

                    if(uiComponent!=null){
                        // prepare runs here, once per component, so every returned component has
                        // already read its data.
                        boolean isPrepared = uiComponent.prepare();
                        if(isPrepared){
                            uiComponents.add(uiComponent);
                        }else{
                            Logger.debug("Mozzart Componente preparation failed!");
                        }
                    }else{
                        Logger.debug("Mozzart Component failed construction detected!");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new InvalidMozzartScript(e.getMessage());
                }
            }
        }

        return uiComponents;
    }

    public static MozzartComponent construct(JSONObject mcScript) {

        MozzartAbstract component = null;

        if(mcScript!=null) {

            int id = 0;
            JSONObject data = null;

            try {
                // Both keys are required; if either is missing, null is returned and the element
                // is skipped.
                id = mcScript.getInt(COMPONENT_ID);
                data = mcScript.getJSONObject(COMPONENT_DATA);
            } catch (JSONException e) {
                e.printStackTrace();
                return component;
            }

            // An id that matches none of the cases, for example 160, leaves component null, and
            // the array overload then logs and skips it.
            switch (id){
                case MozzartSection.ID:{
                    component =  new MozzartSection(data);
                    break;
                }
                case MozzartArticleHeader.ID:{
                    component =  new MozzartArticleHeader(data);
                    break;
                }
                case MozzartArticleText.ID:{
                    component =  new MozzartArticleText(data);
                    break;
                }
                case MozzartArticlePicture.ID:{
                    component =  new MozzartArticlePicture(data);
                    break;
                }
                case MozzartRelatedArticle.ID:{
                    component =  new MozzartRelatedArticle(data);
                    break;
                }
                case MozzartComment.ID:{
                    component =  new MozzartComment(data);
                    break;
                }
                case MozzartArticleAction.ID:{
                    component =  new MozzartArticleAction(data);
                    break;
                }
            }
        }

        return component;
    }

}
