/*
 * Holds, for one container, the role options offered for products and for libraries, plus the role
 * currently chosen for each. It is filled once through the four-argument constructor and read
 * through getters, with no setters.
 */
package com.dorlenex.oslc.app.wc.server.admin;

import com.dorlenex.oslc.app.wc.server.common.util.Option;

import java.util.Set;

/**
 * Roles for all users in a given container
 */
public class ContainerRoles {
   
   private Set<Option> productRoles;
   private Set<Option> libraryRoles;
   
   private String selectedProductRole;
   private String selectedLibraryRole;
   
   public ContainerRoles(Set<Option> productRoles, Set<Option> libraryRoles, String selectedProductRole, String selectedLibraryRole) {
      this.productRoles = productRoles;
      this.libraryRoles = libraryRoles;
      this.selectedProductRole = selectedProductRole;
      this.selectedLibraryRole = selectedLibraryRole;
   }

   /**
    * Leaves all four fields null, so each getter returns null.
    */
   public ContainerRoles() {
   }

   public Set<Option> getProductRoles() {
      return productRoles;
   }
   
   public Set<Option> getLibraryRoles() {
      return libraryRoles;
   }

   public String getSelectedProductRole() {
      return selectedProductRole;
   }
   
   public String getSelectedLibraryRole() {
      return selectedLibraryRole;
   }
}
