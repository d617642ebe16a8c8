package bytes

typealias Buffer = okio.Buffer
typealias ByteString = okio.ByteString
typealias ByteStringOptions = okio.Options
