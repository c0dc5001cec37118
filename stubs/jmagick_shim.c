/*
 * Preloaded beside Debian's libJMagick: that library allocates ImageInfo through AcquireMemory with
 * a size smaller than libMagickCore writes into it. This gives every such block room to spare.
 */
#include <stddef.h>

void *AcquireMagickMemory(size_t size);

void *AcquireMemory(size_t n) { return AcquireMagickMemory(n + 4096); }
