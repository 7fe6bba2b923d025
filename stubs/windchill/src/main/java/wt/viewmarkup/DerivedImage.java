// Stand-in for the Windchill host class wt.viewmarkup.DerivedImage.
package wt.viewmarkup;

import java.util.ArrayList;
import java.util.Vector;

import wt.content.ApplicationData;
import wt.content.ContentHolder;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.util.WTException;

/** A representation (viewable, image) of an object, holding content files such as a thumbnail. */
public class DerivedImage extends WTObject implements ContentHolder {

    private static final long serialVersionUID = 1L;

    String name;
    ObjectReference representableReference;
    boolean defaultRepresentation = true;
    ArrayList<ApplicationData> contents = new ArrayList<>();

    public DerivedImage() {
    }

    public static DerivedImage newDerivedImage(Persistable representable, String name) throws WTException {
        DerivedImage image = new DerivedImage();
        image.initialize();
        image.name = name;
        image.representableReference = ObjectReference.newObjectReference(representable);
        return image;
    }

    public String getName() {
        return name;
    }

    public ObjectReference getRepresentableReference() {
        return representableReference;
    }

    public boolean isDefaultRepresentation() {
        return defaultRepresentation;
    }

    public void setDefaultRepresentation(boolean defaultRepresentation) {
        this.defaultRepresentation = defaultRepresentation;
    }

    /** Adds a content file (the image must then be saved). */
    public void addContent(ApplicationData content) {
        contents.add(content);
    }

    @Override
    public Vector<Object> getContentVector() {
        // Added contents show up here at once; in Windchill this vector is filled only after
        // ContentHelper.service.getContents is called on the holder.
        return new Vector<>(contents);
    }
}
