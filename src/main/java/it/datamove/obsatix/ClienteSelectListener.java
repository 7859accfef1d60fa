/*
 * Callback implemented by a host to receive the chosen Cliente.
 */
package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.Cliente;

public interface ClienteSelectListener {
    void onClienteChange(Cliente cliente);
}
