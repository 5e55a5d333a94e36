/* Stand-in for libiconv.so, which ShanPaiMainActivity loads for ZBar: on the JVM only a loadable library is needed. */
