#!/usr/bin/env python3
# Stand-in of the app's own weather server: answers ServiceCenter's /api/v1 calls, the /share pages
# and the version file ANDROID_NEWEST_VERSION.txt, computing every answer from the request and the
# JSON files in data/ (the weather of each station is computed from its place and today's date).
# It also serves the pages the app loads from other sites: the alert page /Index/yj.html, the
# microblog account page /u/<uid> and the microblog sign-in page /oauth2/authorize.
# Python 3 standard library only. Start: python3 stubs/server/server.py [port]  (or QHQX_PORT, 8081);
# it listens on 127.0.0.1 on that port and on 80. The SMS carrying a login code goes to stderr:
# "SMS code for PHONE: CODE".
import hashlib
import html
import json
import math
import os
import random
import re
import secrets
import struct
import sys
import threading
import traceback
import zlib
from datetime import date, datetime, time, timedelta
from email import policy
from email.parser import BytesParser
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')


def load(name):
    with open(os.path.join(DATA, name + '.json'), encoding='utf-8') as f:
        return json.load(f)


CFG, ST, WX, WARN, IDX, ADV, LIVE, TH, WB = (load(n) for n in (
    'server', 'stations', 'weather', 'warnings', 'indexes', 'advice', 'live', 'threads', 'weibo'))
STATIONS = {s['stationId']: s for s in ST['stations']}
CODES = WX['codes']
ONE_DAY = timedelta(days=1)
LOCK = threading.Lock()


# ---------------------------------------------------------------- weather of the stations
def rng(*key):
    return random.Random('|'.join(str(k) for k in key))


def pick_code(r, mean, month):
    if r.random() >= WX['precipByMonth'][month - 1]:
        w = WX['fairWeights']
    elif mean < WX['snowBelow']:
        w = WX['snowWeights']
    else:
        w = dict(WX['rainWeights'], **(WX['thunderWeights'] if month in WX['thunderMonths'] else {}))
    return r.choices(list(w), list(w.values()))[0]


@lru_cache(maxsize=4096)
def day(sid, d):
    """One station's day: day and night weather codes, lowest and highest temperature, wind."""
    s, c, r, n = STATIONS[sid], WX['climate'], rng(sid, d), d.toordinal()
    mean = (c['seaLevelMean'] - c['lapsePerKm'] * s['altitude'] / 1000.0
            - c['perDegreeNorth'] * (s['latitude'] - 36) + 3 * math.sin(n / 1.4) + 2 * math.sin(n / 3.1)
            - c['amplitude'] * math.cos(2 * math.pi * (d.timetuple().tm_yday - 15) / 365.25) + r.uniform(-1.5, 1.5))
    codes = [pick_code(r, mean, d.month) for _ in range(2)]
    spread = c['dailyRange'] * (1 if CODES[codes[0]]['kind'] == 'fair' else 0.6) + r.uniform(-2, 2)
    return {'day': codes[0], 'night': codes[1], 'tmin': round(mean - spread / 2), 'tmax': round(mean + spread / 2),
            'mean': mean, 'wind': r.choices(range(1, len(WX['windWeights']) + 1), WX['windWeights'])[0],
            'angle': r.randrange(0, 360, 45)}


def temp_at(sid, t):
    """Lowest at 06:00, highest at 15:00, a cosine in between."""
    h, d = t.hour + t.minute / 60.0, t.date()
    if h < 6:
        a, b, x = day(sid, d - ONE_DAY)['tmax'], day(sid, d)['tmin'], (h + 9) / 15
    elif h < 15:
        a, b, x = day(sid, d)['tmin'], day(sid, d)['tmax'], (h - 6) / 9
    else:
        a, b, x = day(sid, d)['tmax'], day(sid, d + ONE_DAY)['tmin'], (h - 15) / 15
    return a + (b - a) * (1 - math.cos(math.pi * x)) / 2


def code_at(sid, t):
    if 7 <= t.hour < 17:
        return day(sid, t.date())['day']
    return day(sid, t.date() - (ONE_DAY if t.hour < 7 else timedelta()))['night']


def uv(sid, d):
    season = 0.5 - 0.5 * math.cos(2 * math.pi * (d.timetuple().tm_yday - 15) / 365.25)
    return min(4, round(1 + 3 * season * (1 - 0.6 * CODES[day(sid, d)['day']]['cloud'])))


def wind_name(angle):
    return WX['windNames'][int((angle + 22.5) // 45) % 8]


@lru_cache(maxsize=8192)
def reading(sid, t):
    """The observation of one station at the whole hour t."""
    d, r, code = day(sid, t.date()), rng(sid, t), code_at(sid, t)
    ms, cloud = WX['windLevelsMs'], CODES[code]['cloud']
    level = min(len(ms) - 1, max(0, d['wind'] + r.choice((-1, 0, 0, 1))))
    rate = CODES[code]['rate'] * r.uniform(0.5, 1.5)
    aqi = r.randint(25, 110)
    return {'temp': round(temp_at(sid, t), 1) + 0.0, 'code': code, 'cloud': cloud, 'rate': rate,
            'speed': r.uniform(ms[level - 1] if level else 0, ms[level]), 'angle': (d['angle'] + r.randint(-20, 20)) % 360,
            'humidity': round(25 + 35 * cloud + (25 if rate else 0) + r.uniform(-8, 8)),
            'visibility': max(1, round(30 - 15 * cloud - (10 if rate else 0) + r.uniform(-3, 3))), 'aqi': aqi,
            'pa': 1013.25 * (1 - 2.25577e-5 * STATIONS[sid]['altitude']) ** 5.25588 + r.uniform(-3, 3)}


def obs_time():
    return datetime.now().replace(minute=0, second=0, microsecond=0)


def last_24h(sid, kinds):
    t = obs_time()
    return sum(o['rate'] for o in (reading(sid, t - timedelta(hours=i)) for i in range(24))
               if CODES[o['code']]['kind'] in kinds)


def real_state(sid):
    t = obs_time()
    o = reading(sid, t)
    return {'stationId': sid, 'updatetime': t.strftime('%Y-%m-%d %H:%M'), 'temperature': '%.1f' % o['temp'],
            'tempCode': o['code'], 'tempDescDay': CODES[o['code']]['desc'], 'windAngle': str(o['angle']),
            'windDirection': wind_name(o['angle']), 'windSpreed': '%.1fm/s' % o['speed'],
            'humidity': str(o['humidity']), 'visibility': '%dkm' % o['visibility'], 'pa': '%.0f' % o['pa'],
            'ray': WX['uvNames'][uv(sid, t.date())], 'aqi': str(o['aqi']), 'pm25': str(round(o['aqi'] * 0.6)),
            'aqidescription': '优' if o['aqi'] <= 50 else '良' if o['aqi'] <= 100 else '轻度污染',
            'largeImage': '/images/bg/%s.png' % o['code'], 'smallImage': '/images/bg/%s.png' % o['code']}


def distance_km(lat1, lon1, lat2, lon2):
    p1, p2, dl = math.radians(lat1), math.radians(lat2), math.radians(lon2 - lon1)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(a))


def md(d):
    return '%d月%d日' % (d.month, d.day)


# ---------------------------------------------------------------- warnings, indexes, advice, maps
def holds(rule, sid, d):
    w = day(sid, d)
    return ((not rule.get('codes') or w['day'] in rule['codes'] or w['night'] in rule['codes'])
            and ('tminBelow' not in rule or w['tmin'] < rule['tminBelow'])
            and ('windAtLeast' not in rule or w['wind'] >= rule['windAtLeast'])
            and ('months' not in rule or d.month in rule['months']))


def warnings():
    """(the warned day, the station's name, the warning), newest first."""
    now, out = datetime.now(), []
    for back in range(-1, WARN['days']):
        d = now.date() - back * ONE_DAY
        for sid, s in STATIONS.items():
            for rule in WARN['rules']:
                if holds(rule, sid, d) and not holds(rule, sid, d - ONE_DAY):
                    r = rng('warn', sid, d, rule['key'])
                    issued = datetime.combine(d - ONE_DAY, time(16 + r.randint(0, 3), r.randint(0, 59)))
                    if issued > now:
                        continue
                    w, name = day(sid, d), s['stationName']
                    out.append((d, name, {'id': '%s%s%s' % (d.strftime('%Y%m%d'), sid, rule['key']),
                                'signal_type': rule['type'] + rule['level'],
                                'title': '%s%s%s预警' % (name, rule['type'], rule['level']),
                                'created_at': issued.strftime('%Y-%m-%d %H:%M'),
                                'imageurl': '/images/warning/%s.png' % rule['key'],
                                'issue_content': rule['text'].format(station=name, date=md(d), tmin=w['tmin'],
                                                                     wind=w['wind'], issued=md(issued) + '%d时' % issued.hour)}))
    return sorted(out, key=lambda a: (a[2]['created_at'], a[2]['id']), reverse=True)


def outlook(sid):
    """What the indexes and advice are rated by: today's and tomorrow's forecast of one station."""
    today = date.today()
    w, w2 = day(sid, today), day(sid, today + ONE_DAY)
    ctx = {'tmin': w['tmin'], 'tmax': w['tmax'], 'desc': CODES[w['day']]['desc'], 'wind': w['wind'],
           'range': w['tmax'] - w['tmin'], 'tmin2': w2['tmin'], 'tmax2': w2['tmax'],
           'desc2': CODES[w2['day']]['desc'], 'date2': md(today + ONE_DAY)}
    wet = lambda x: CODES[x['day']]['kind'] != 'fair' or CODES[x['night']]['kind'] != 'fair'
    values = dict(ctx, tmean=(w['tmin'] + w['tmax']) / 2.0, uv=uv(sid, today), kind=CODES[w2['day']]['kind'],
                  rainDays=sum(wet(day(sid, today + k * ONE_DAY)) for k in range(1, 4)),
                  change=(w2['tmin'] + w2['tmax'] - w['tmin'] - w['tmax']) / 2.0)
    return ctx, values


def choose(levels, v):
    for lv in levels:
        if lv.get('is', v) == v and ('upTo' not in lv or v <= lv['upTo']):
            return lv


def station_values(by):
    t = obs_time()
    if by == 'rain':
        return {sid: last_24h(sid, ('rain', 'thunder', 'snow')) for sid in STATIONS}
    key = {'temp': 'temp', 'wind': 'speed', 'rate': 'rate', 'cloud': 'cloud'}[by]
    return {sid: reading(sid, t)[key] for sid in STATIONS}


def rgb(hexs):
    return tuple(int(hexs[i:i + 2], 16) for i in (1, 3, 5))


def ramp(stops, v):
    for (v1, c1), (v2, c2) in zip(stops, stops[1:]):
        if v <= v2:
            x = max(0.0, (v - v1) / float(v2 - v1))
            return tuple(round(a + (b - a) * x) for a, b in zip(rgb(c1), rgb(c2)))
    return rgb(stops[-1][1])


def png(w, h, pixel):
    rows = b''.join(b'\0' + bytes(c for x in range(w) for c in pixel(x, y)) for y in range(h))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def map_png(m):
    """The province coloured by the value of the nearest station."""
    b, (w, h) = LIVE['bounds'], LIVE['size']
    colors = {sid: ramp(m['ramp'], v) for sid, v in station_values(m['by']).items()}
    pts = [(s['latitude'], s['longitude'], colors[s['stationId']]) for s in ST['stations']]

    def pixel(x, y):
        lat = b['north'] - (y + 0.5) * (b['north'] - b['south']) / h
        lon = b['west'] + (x + 0.5) * (b['east'] - b['west']) / w
        return min(pts, key=lambda p: (p[0] - lat) ** 2 + ((p[1] - lon) * 0.8) ** 2)[2]
    return png(w, h, pixel)


def image(kind, name):
    if kind == 'live':
        return next((map_png(m) for m in LIVE['maps'] if m['typer'] == name), None)
    colors = {'bg': {k: v['color'] for k, v in CODES.items()},
              'index': {i['key']: i['color'] for i in IDX['indexes']},
              'advice': {a['key']: a['color'] for a in ADV['advice']},
              'warning': {r['key']: WARN['colors'][r['level']] for r in WARN['rules']},
              'thread': {str(t['id']): t['color'] for t in THREADS if t.get('color')},
              'user': {name: '#' + hashlib.md5(name.encode()).hexdigest()[:6]}}.get(kind, {})
    if name not in colors:
        return None
    w, h = TH['image'] if kind == 'thread' else (24, 24)
    c = rgb(colors[name])
    return png(w, h, lambda x, y: c)


# ---------------------------------------------------------------- users and threads (in memory)
SMS = {}    # phone -> (code, valid until)
PHONES = {}  # uuid -> phone, for the names of posters
UPLOADS = {}  # path -> (bytes, content type)


def sign(h):
    return hashlib.sha256((CFG['uuidSalt'] + h).encode()).hexdigest()[:16]


def user_uuid(phone):
    h = hashlib.sha256(('phone:' + phone).encode()).hexdigest()[:16]
    h += sign(h)
    return '%s-%s-%s-%s-%s' % (h[:8], h[8:12], h[12:16], h[16:20], h[20:])


def known(uuid):
    """Only uuids this server handed out at login pass (they carry their own signature)."""
    h = (uuid or '').replace('-', '')
    return len(h) == 32 and sign(h[:16]) == h[16:]


def new_thread(**kw):
    kw.update(id=max([t['id'] for t in THREADS] or [0]) + 1, likes=set())
    THREADS.append(kw)
    return kw


THREADS = []
for seed in sorted(TH['threads'], key=lambda t: -t['minutesAgo']):
    at = datetime.now().replace(second=0, microsecond=0) - timedelta(minutes=seed['minutesAgo'])
    o = reading(seed['stationId'], at.replace(minute=0))
    t = new_thread(username=seed['username'], location=STATIONS[seed['stationId']]['stationName'], createtime=at,
                   weather=CODES[o['code']]['desc'], degree='%.1f℃' % o['temp'], abstract=seed['abstract'],
                   size=TH['image'], base=seed['likes'], color=seed['color'],
                   userphoto='/images/user/%s.png' % hashlib.md5(seed['username'].encode()).hexdigest()[:8])
    t['image'] = '/images/thread/%d.png' % t['id']


def image_size(b):
    if b[:8] == b'\x89PNG\r\n\x1a\n':
        return struct.unpack('>II', b[16:24])
    i = 2
    while b[:2] == b'\xff\xd8' and i + 9 < len(b) and b[i] == 0xff:
        m, n = b[i + 1], struct.unpack('>H', b[i + 2:i + 4])[0]
        if 0xc0 <= m <= 0xcf and m not in (0xc4, 0xc8, 0xcc):
            h, w = struct.unpack('>HH', b[i + 5:i + 9])
            return w, h
        i += 2 + n
    return None


# ---------------------------------------------------------------- the /api/v1 calls
API = {}


def api(path, method='GET'):
    def reg(f):
        API[(path, method)] = f
        return f
    return reg


def ok(message='成功', **kw):
    return dict(result=True, message=message, **kw)


def fail(message):
    return {'result': False, 'message': message}


def no_station(sid):
    return fail('站号不存在：%s' % sid)


def number(q, key, kind=int):
    try:
        return kind(q.get(key))
    except (TypeError, ValueError):
        return None


@api('/userLogin/getValicode')
def get_code(q):
    phone = q.get('phone', '')
    if len(phone) != 11 or not phone.isdigit() or phone[0] != '1':
        return fail('手机号码格式错误')
    code = '%06d' % random.SystemRandom().randrange(10 ** 6)
    with LOCK:
        SMS[phone] = (code, datetime.now() + timedelta(minutes=CFG['codeMinutes']))
    print('SMS code for %s: %s' % (phone, code), file=sys.stderr, flush=True)
    return ok('验证码已发送')


@api('/userLogin/login')
def login(q):
    phone, code = q.get('phone', ''), q.get('code', '')
    with LOCK:
        sent = SMS.get(phone)
        if not sent or sent[0] != code:
            return fail('验证码错误')
        del SMS[phone]
    if sent[1] < datetime.now():
        return fail('验证码已过期，请重新获取')
    uuid = user_uuid(phone)
    PHONES[uuid] = phone
    return ok('登录成功', uuid=uuid)


@api('/community/getcThread')
def thread_list(q):
    page, uuid, size = number(q, 'pageNo'), q.get('uuid', ''), TH['pageSize']
    if not page or page < 1:
        return fail('页码错误')
    with LOCK:
        rows = sorted(THREADS, key=lambda t: (t['createtime'], t['id']), reverse=True)[(page - 1) * size:page * size]
        return ok(info=[{'id': t['id'], 'image': t['image'], 'imagewidth': str(t['size'][0]) if t['size'] else '',
                         'imageheight': str(t['size'][1]) if t['size'] else '', 'userphoto': t['userphoto'],
                         'username': t['username'], 'location': t['location'],
                         'createtime': t['createtime'].strftime('%Y-%m-%d %H:%M'), 'weather': t['weather'],
                         'degree': t['degree'], 'abstract': t['abstract'], 'iszan': '1' if uuid in t['likes'] else '0',
                         'zancount': str(t['base'] + len(t['likes']))} for t in rows])


@api('/community/updateZan', 'POST')
def thread_like(q):
    uuid, tid = q.get('uuid', ''), q.get('tid', '')
    if not known(uuid):
        return fail('请先登录')
    with LOCK:
        t = next((t for t in THREADS if str(t['id']) == tid), None)
        if t is None:
            return fail('说说不存在')
        if uuid in t['likes']:
            return fail('您已经赞过了')
        t['likes'].add(uuid)
    return ok('点赞成功')


@api('/community/postcThread', 'POST')
def thread_post(q):
    uuid, img = q.get('uuid', ''), q.get('image')
    if not known(uuid):
        return fail('请先登录')
    if not isinstance(img, tuple) or not img[0]:
        return fail('请添加图片')
    phone = PHONES.get(uuid)
    with LOCK:
        t = new_thread(username='用户' + (phone[-4:] if phone else uuid[:4]), location=q.get('location', ''),
                       createtime=datetime.now().replace(second=0, microsecond=0), weather=q.get('weather', ''),
                       degree=q.get('degree', ''), abstract=q.get('abstract', ''), size=image_size(img[0]), base=0,
                       userphoto='/images/user/%s.png' % uuid[:8])
        t['image'] = '/upload/%d.%s' % (t['id'], 'png' if img[2] == 'image/png' else 'jpg')
        UPLOADS[t['image']] = (img[0], img[2] or 'image/jpeg')
    return ok('发布成功')


@api('/orderCity/searchCity')
def search_city(q):
    text = q.get('searchContent', '').strip()
    if not text:
        return fail('请输入城市名称')
    return ok(cityList=[{'stationId': s['stationId'], 'stationName': s['stationName']}
                        for s in ST['stations'] if text in s['stationName']])


@api('/forecastService/getAllSevenDaysForecast')
def seven_days(q):
    sid, now = q.get('stationId', ''), datetime.now()
    if sid not in STATIONS:
        return no_station(sid)
    hours = [h for h in WX['forecastIssueHours'] if h <= now.hour]
    issued = now.date() if hours else now.date() - ONE_DAY
    days = []
    for i in range(7):
        d = now.date() + i * ONE_DAY
        w = day(sid, d)
        days.append({'id': i + 1, 'weatherDay': d.strftime('%m/%d'),
                     'weatherDayCHN': ('今天', '明天')[i] if i < 2 else '周' + '一二三四五六日'[d.weekday()],
                     'temperaturemin': str(w['tmin']), 'temperaturemax': str(w['tmax']),
                     'tempCodeDay': w['day'], 'tempDescDay': CODES[w['day']]['desc'],
                     'tempCodeNight': w['night'], 'tempDescNight': CODES[w['night']]['desc'],
                     'windDay': wind_name(w['angle']) + '%d级' % w['wind'],
                     'windNight': wind_name(w['angle']) + '%d级' % max(1, w['wind'] - 1)})
    return ok(forecastweather=days, updateTime='%s%02d时发布' % (md(issued), (hours or WX['forecastIssueHours'])[-1]))


@api('/forecastService/getDetailForecast')
def fine_forecast(q):
    sid = q.get('stationId', '')
    if sid not in STATIONS:
        return no_station(sid)
    start = obs_time() + timedelta(hours=1)
    groups = []
    for a, b, step in WX['fineGroups']:
        ts = [start + timedelta(hours=h) for h in range(a, b, step)]
        groups.append([{'time': t.strftime('%H:00'), 'tempCode': code_at(sid, t), 'tempDescDay': CODES[code_at(sid, t)]['desc'],
                        'temperature': str(round(temp_at(sid, t)))} for t in ts])
    return ok(forecast=groups)


@api('/live/getGisStation')
def gis_stations(q):
    lat, lon = number(q, 'latitude', float), number(q, 'longitude', float)
    if lat is None or lon is None:
        return fail('经纬度错误')
    scale = q.get('scale', '')
    if scale not in ST['scales']:
        return fail('比例尺错误')
    radius = ST['scales'][scale]
    km = lambda s: distance_km(lat, lon, s['latitude'], s['longitude'])
    near = sorted((s for s in ST['stations'] if (s['seat'] if radius is None else km(s) <= radius)), key=km)
    return ok(info=[{'stationId': s['stationId'], 'address': s['stationName'], 'latitude': s['latitude'],
                     'longitude': s['longitude']} for s in near])


@api('/live/getStation')
def nearest_station(q):
    lat, lon = number(q, 'lat', float), number(q, 'lon', float)
    if lat is None or lon is None:
        return fail('经纬度错误')
    km = lambda s: distance_km(lat, lon, s['latitude'], s['longitude'])
    s = min(ST['stations'], key=km)
    return ok(stationId=s['stationId'], stationName=s['stationName'], distance='%.1f公里' % km(s))


@api('/live/getWeather', 'POST')
def real_states(q):
    ids = q.get('stationId') or []
    for sid in ids:
        if sid not in STATIONS:
            return no_station(sid)
    return ok(info=[real_state(sid) for sid in ids])


@api('/live/getWeatherIndex')
def weather_index(q):
    ctx, values = outlook(IDX['station'])
    out = []
    for i in IDX['indexes']:
        lv = choose(i['levels'], values[i['by']])
        out.append({'name': i['name'], 'level': lv['level'], 'content': lv['content'].format(**ctx),
                    'color': i['color'], 'image': '/images/index/%s.png' % i['key']})
    return ok(info=out)


@api('/live/getWarning')
def warning_page(q):
    page, size = number(q, 'page'), CFG['warningPageSize']
    if not page or page < 1:
        return fail('页码错误')
    return ok(info=[w for d, area, w in warnings()][(page - 1) * size:page * size])


@api('/live/getRemind')
def advice(q):
    ctx, values = outlook(ADV['station'])
    return ok(info=[{'title': a['title'], 'content': choose(a['levels'], values[a['by']])['content'].format(**ctx),
                     'image': '/images/advice/%s.png' % a['key']} for a in ADV['advice']])


def extremes(m):
    vals = station_values(m['by'])
    hi, lo = max(vals, key=vals.get), min(vals, key=vals.get)
    name = lambda sid: STATIONS[sid]['stationName']
    return vals, hi, lo, name


@api('/live/getLiveImage')
def live_images(q):
    out, base = [], CFG['defaultStation']
    for m in LIVE['maps']:
        if not m['listed']:
            continue
        vals, hi, lo, name = extremes(m)
        item = {'title': m['title'], 'typer': m['typer'], 'image': '/images/live/%s.png' % m['typer'],
                'UpdateTimeString': obs_time().strftime('%m月%d日%H时') + '更新',
                'High': '最高 %.1f%s' % (vals[hi], m['unit']), 'HighStation': name(hi),
                'Low': '最低 %.1f%s' % (vals[lo], m['unit']), 'LowStation': name(lo),
                'xiningBase': '%s %.1f%s' % (name(base), vals[base], m['unit'])}
        if m['by'] == 'rain':
            snow = {sid: last_24h(sid, ('snow',)) for sid in STATIONS}
            top = max(snow, key=snow.get)
            if snow[top] > 0:
                item.update(snowHigh='最大降雪 %.1fmm' % snow[top], snowHighStation=name(top))
        out.append(item)
    return ok(info=out)


# ---------------------------------------------------------------- the /share pages
def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>%s</title></head><body><h3>%s</h3>%s</body></html>' % (title, title, body))


def table(head, rows):
    cell = lambda tag, v: '<%s>%s</%s>' % (tag, html.escape(str(v)), tag)
    return ('<table border="1" cellspacing="0" cellpadding="4"><tr>%s</tr>%s</table>'
            % (''.join(cell('th', h) for h in head), ''.join('<tr>%s</tr>' % ''.join(cell('td', v) for v in r) for r in rows)))


def share_map(typer):
    m = next(m for m in LIVE['maps'] if m['typer'] == typer)
    vals, hi, lo, name = extremes(m)
    rows = [(s['stationName'], '%.1f%s' % (vals[s['stationId']], m['unit']), CODES[reading(s['stationId'], obs_time())['code']]['desc'])
            for s in ST['stations']]
    return page(m['title'], '<p>%s</p><img src="/images/live/%s.png" width="100%%">%s' % (
        obs_time().strftime('%Y-%m-%d %H:00'), typer, table(('站点', m['title'], '天气'), rows)))


def share_days(note_of, title, empty):
    today, rows = date.today(), []
    for k in range(3):
        d = today + k * ONE_DAY
        for s in ST['stations']:
            w = day(s['stationId'], d)
            note = note_of(w)
            if note:
                rows.append((md(d), s['stationName'], note))
    return page(title, table(('日期', '站点', '天气'), rows) if rows else '<p>%s</p>' % empty)


def important(w):
    notes = [CODES[w[p]]['desc'] + ('（白天）' if p == 'day' else '（夜间）') for p in ('day', 'night')
             if CODES[w[p]]['kind'] != 'fair']
    notes += ['最低气温%d℃' % w['tmin']] if w['tmin'] <= -15 else []
    notes += ['%d级大风' % w['wind']] if w['wind'] >= 5 else []
    return '，'.join(notes)


SHARE = {
    '/share/live/radar': lambda: share_map('radar'),
    '/share/live/cloud': lambda: share_map('cloud'),
    '/share/live/thunder': lambda: share_days(
        lambda w: '，'.join(CODES[w[p]]['desc'] for p in ('day', 'night') if CODES[w[p]]['kind'] == 'thunder'),
        '雷电监测', '未来三天全省无雷电活动'),
    '/share/decisionService/importantWeather': lambda: share_days(important, '重要天气提示', '未来三天全省无重要天气'),
    '/share/count/temp': lambda: page('全省气温统计', '<p>%s</p>' % obs_time().strftime('%Y-%m-%d %H:00') + table(
        ('站点', '当前气温', '今日最高', '今日最低'),
        [(s['stationName'], '%.1f℃' % reading(s['stationId'], obs_time())['temp'], '%d℃' % day(s['stationId'], date.today())['tmax'],
          '%d℃' % day(s['stationId'], date.today())['tmin']) for s in sorted(
            ST['stations'], key=lambda s: -reading(s['stationId'], obs_time())['temp'])])),
}
OPEN_SHARE = ('/share/count/temp',)  # the menu opens the statistics page without a login


# ---------------------------------------------------------------- pages of the other sites
def alert_page():
    """The warnings in force: those whose warned day is today or later."""
    rows = [(w['signal_type'], area, w['created_at'], w['issue_content'])
            for d, area, w in warnings() if d >= date.today()]
    return page('气象预警', table(('预警', '地区', '发布时间', '内容'), rows) if rows else '<p>当前没有生效的预警</p>')


def weibo_page():
    now = datetime.now()
    posts = ''.join('<p>%s<br>%s %s<br><a href="/repost?id=%d">转发</a> <a href="/comment?id=%d">评论</a></p>' % (
        html.escape(p['text']), html.escape(WB['name']), (now - timedelta(minutes=p['minutesAgo'])).strftime('%m-%d %H:%M'),
        p['id'], p['id']) for p in WB['posts'])
    return page(WB['name'], posts)


def authorize_page(q):
    if not q.get('client_id') or not q.get('redirect_uri'):
        return None
    back = q['redirect_uri'] + ('&' if '?' in q['redirect_uri'] else '?') + 'code=' + secrets.token_hex(8)
    return page('授权登录', '<p>应用 %s 请求使用你的微博帐号。</p><a id="signin" href="%s">登录并授权</a>' % (
        html.escape(q['client_id']), html.escape(back)))


# ---------------------------------------------------------------- HTTP
def multipart(ctype, body):
    msg = BytesParser(policy=policy.HTTP).parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
    out = {}
    for part in msg.iter_parts():
        data = part.get_payload(decode=True) or b''
        name = part.get_param('name', header='content-disposition')
        out[name] = ((data, part.get_filename(), part.get_content_type()) if part.get_filename()
                     else data.decode(part.get_content_charset() or 'utf-8', 'replace'))
    return out


class Handler(BaseHTTPRequestHandler):
    def parse_request(self):
        # the app puts words in its URLs unencoded: their UTF-8 bytes are percent-encoded here
        self.raw_requestline = re.sub(rb'[\x80-\xff]', lambda m: b'%%%02X' % m.group()[0], self.raw_requestline)
        return BaseHTTPRequestHandler.parse_request(self)

    def do_GET(self):
        self.answer(b'')

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

    def send(self, status, ctype, data):
        if isinstance(data, str):
            data = data.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def answer(self, body):
        path, _, query = self.path.partition('?')
        path = unquote(path)
        q = {k: v[0] for k, v in parse_qs(query, keep_blank_values=True).items()}
        ctype = self.headers.get('Content-Type', '')
        try:
            if body and 'json' in ctype:
                q.update(json.loads(body.decode('utf-8')))
            elif body and 'multipart' in ctype:
                q.update(multipart(ctype, body))
            elif body:
                q.update((k, v[0]) for k, v in parse_qs(body.decode('utf-8'), keep_blank_values=True).items())
            self.route(path, q)
        except Exception:
            traceback.print_exc()
            self.send(500, 'application/json; charset=utf-8', json.dumps(fail('服务器错误'), ensure_ascii=False))

    def route(self, path, q):
        if path.startswith('/api/v1/'):
            f = API.get((path[7:], self.command))
            res = (fail('接口不存在') if f is None else fail('token无效') if q.get('token') != CFG['token'] else f(q))
            return self.send(404 if f is None else 200, 'application/json; charset=utf-8', json.dumps(res, ensure_ascii=False))
        if path == '/ANDROID_NEWEST_VERSION.txt':
            return self.send(200, 'text/plain; charset=utf-8', CFG['newestVersion'])
        if path in SHARE:
            if path not in OPEN_SHARE and not known(q.get('uuid')):
                return self.send(403, 'text/html; charset=utf-8', page('请先登录', '<p>用户无效，请登录后再查看。</p>'))
            return self.send(200, 'text/html; charset=utf-8', SHARE[path]())
        if path == '/Index/yj.html':
            return self.send(200, 'text/html; charset=utf-8', alert_page())
        if path == '/u/' + WB['uid']:
            return self.send(200, 'text/html; charset=utf-8', weibo_page())
        if path == '/oauth2/authorize':
            res = authorize_page(q)
            return self.send(400 if res is None else 200, 'text/html; charset=utf-8', res or page('错误', '<p>缺少 client_id 或 redirect_uri</p>'))
        if path in UPLOADS:
            return self.send(200, UPLOADS[path][1], UPLOADS[path][0])
        parts = path.split('/')
        if len(parts) == 4 and parts[1] == 'images' and parts[3].endswith('.png'):
            with LOCK:
                data = image(parts[2], parts[3][:-4])
            if data:
                return self.send(200, 'image/png', data)
        self.send(404, 'text/plain; charset=utf-8', 'not found')


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('QHQX_PORT', 8081))
    for p in sorted({port, 80}, reverse=True):
        server = ThreadingHTTPServer(('127.0.0.1', p), Handler)
        print('weather server stand-in on 127.0.0.1:%d' % p, file=sys.stderr, flush=True)
        threading.Thread(target=server.serve_forever).start()


if __name__ == '__main__':
    main()
