package E

/** Singleton token held by DispatchHandler kind 21. */
class a_2

typealias d_2 = session.EncoderSession
