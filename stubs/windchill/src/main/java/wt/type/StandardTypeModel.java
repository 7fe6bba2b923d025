// Stand-in for the Windchill host class wt.type.StandardTypeModel.
package wt.type;

import com.ptc.core.meta.common.TypeIdentifier;
import com.ptc.core.meta.type.runtime.server.TypeModel;

import wt.util.WTException;

/** The type model of the stand-in (see {@link SoftTypes}). */
public class StandardTypeModel implements TypeModel {

    @Override
    public TypeIdentifier getParent(TypeIdentifier type) throws WTException {
        return SoftTypes.parent(type);
    }

    @Override
    public TypeIdentifier[] getAncestors(TypeIdentifier type) throws WTException {
        return SoftTypes.ancestors(type).toArray(new TypeIdentifier[0]);
    }

    @Override
    public TypeIdentifier[] getChildren(TypeIdentifier type) throws WTException {
        return SoftTypes.children(type).toArray(new TypeIdentifier[0]);
    }

    @Override
    public TypeIdentifier[] getDescendants(TypeIdentifier type) throws WTException {
        return SoftTypes.descendants(type).toArray(new TypeIdentifier[0]);
    }
}
