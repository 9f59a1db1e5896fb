package sse.ngts.common.core.model;

/**
 * Model helpers for the views.
 */
public class ModelUtil {

    /**
     * @return the model's name, or its id when it has no name
     */
    public static String getModelDisplayName(Model model) {
        if (model.getName() != null) {
            return model.getName();
        }
        // A nameless model shows its id, e.g. "42". A null model throws.
        return String.valueOf(model.getId());
    }
}
