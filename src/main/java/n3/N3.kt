package n3

/** Key of the two mirrored maps. */
class n_2
