/*
 * Enumerates two values, CONECTAR and DESCONECTAR, visible only within this package.
 */
package ixveto.william.revssl.fragmentos;

enum status{
    CONECTAR,DESCONECTAR
}
