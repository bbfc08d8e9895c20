package com.iab.omid.library.sevenone.walking.async;

/**
 * Task that clears the json held by the provider.
 */
public class NullTask extends JsonTask {
    public NullTask(JsonProvider provider) {
        super(provider);
    }

    @Override
    protected String doInBackground(Object... objects) {
        // The next UpdateSessionTask then compares its json against null.
        provider.setJson(null);
        return null;
    }
}
