/*
 * Stand-in for the modem lines of a null-modem cable to a powered printer, for a serial line made
 * of a pty pair (which has none). Preloaded into the JVM (LD_PRELOAD=ptydsr.so), it answers the
 * modem-status request TIOCMGET on a pty with DSR, CTS and CD up, and lets the line-setting
 * requests on a pty succeed; every other call goes to the real ioctl.
 * Built by the pom into target/ptydsr.so: gcc -shared -fPIC -o ptydsr.so ptydsr.c -ldl
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <stdarg.h>
#include <stdlib.h>
#include <sys/ioctl.h>
#include <sys/stat.h>
#include <sys/sysmacros.h>

static int is_pty(int fd) {
	struct stat st;
	/* Unix98 pty slaves have the majors 136 to 143 */
	return fstat(fd, &st) == 0 && S_ISCHR(st.st_mode) && major(st.st_rdev) >= 136 && major(st.st_rdev) <= 143;
}

int ioctl(int fd, unsigned long request, ...) {
	static int (*real)(int, unsigned long, ...);
	va_list ap;
	void *arg;
	int r;
	if (!real) {
		real = (int (*)(int, unsigned long, ...)) dlsym(RTLD_NEXT, "ioctl");
	}
	va_start(ap, request);
	arg = va_arg(ap, void *);
	va_end(ap);
	r = real(fd, request, arg);
	if (r != 0 && is_pty(fd)) {
		if (request == TIOCMGET) {
			*(int *) arg = TIOCM_DSR | TIOCM_CTS | TIOCM_CAR | TIOCM_DTR | TIOCM_RTS;
			return 0;
		}
		if (request == TIOCMSET || request == TIOCMBIS || request == TIOCMBIC) {
			return 0;
		}
	}
	return r;
}
