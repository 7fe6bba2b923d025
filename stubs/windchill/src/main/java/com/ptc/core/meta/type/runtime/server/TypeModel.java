// Stand-in for the Windchill host class com.ptc.core.meta.type.runtime.server.TypeModel.
package com.ptc.core.meta.type.runtime.server;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.util.WTException;

/** The type hierarchy: modeled classes and the soft types stored below them. */
public interface TypeModel {

    TypeIdentifier getParent(TypeIdentifier type) throws WTException;

    TypeIdentifier[] getAncestors(TypeIdentifier type) throws WTException;

    TypeIdentifier[] getChildren(TypeIdentifier type) throws WTException;

    TypeIdentifier[] getDescendants(TypeIdentifier type) throws WTException;
}
