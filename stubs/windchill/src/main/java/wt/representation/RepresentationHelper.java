// Stand-in for the Windchill host class wt.representation.RepresentationHelper.
package wt.representation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.pom.InMemoryDatastore;
import wt.viewmarkup.DerivedImage;

/** Entry point of the representation service. */
public final class RepresentationHelper {

    public static final RepresentationService service = representable -> {
        List<DerivedImage> images = new ArrayList<>();
        // This stub finds an object's derived images by scanning the in-memory datastore, unlike
        // Windchill, which reads representations from its database.
        for (Persistable each : InMemoryDatastore.getInstance().extent(DerivedImage.class, true)) {
            DerivedImage image = (DerivedImage) each;
            if (image.getRepresentableReference() != null
                    && image.getRepresentableReference().getKey() != null
                    && image.getRepresentableReference().getKey().equals(PersistenceHelper.getObjectIdentifier(representable))) {
                images.add(image);
            }
        }
        images.sort(Comparator.comparing((DerivedImage image) -> !image.isDefaultRepresentation()));
        return new QueryResult(images);
    };

    private RepresentationHelper() {
    }
}
