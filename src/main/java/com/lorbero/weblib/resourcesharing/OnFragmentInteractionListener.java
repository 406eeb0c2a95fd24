/*
 * Callback contract that passes a contact and a boolean flag to whoever keeps a selected list.
 */
package com.lorbero.weblib.resourcesharing;

import com.lorbero.weblib.data.contact.Contact;

public interface OnFragmentInteractionListener {

    void updateSelectedList(Contact contact, boolean exist);


}
