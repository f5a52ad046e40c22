/*
 * Subclassing Guava's TypeToken keeps the full generic type ArrayList<SimTxConnect> available at
 * run time; the constructor does not use its owner argument.
 */
package com.fendaria.cgm.test;

import com.fendaria.cgm.test.api.SimTxConnect;
import com.google.common.reflect.TypeToken;

import java.util.ArrayList;

final class SimTxConnectListTypeToken extends TypeToken<ArrayList<SimTxConnect>>
{
    SimTxConnectListTypeToken(TestRequestHandler owner)
    {
    }
}
