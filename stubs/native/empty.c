/* Stand-in for the engine (game) and China Mobile (megjb) native libraries: empty, built by gcc. */
